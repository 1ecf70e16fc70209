// JNI side of com.example.oleap.Mp3Encoder: PCM to MP3 through LAME.
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = nullptr;

extern "C" JNIEXPORT void JNICALL
Java_com_example_oleap_Mp3Encoder_initLame(JNIEnv *, jobject, jint inSampleRate, jint outBitRate,
                                           jint outChannel, jint quality) {
    if (lame != nullptr) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_out_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    lame_set_mode(lame, outChannel == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(lame, outBitRate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

extern "C" JNIEXPORT jint JNICALL
Java_com_example_oleap_Mp3Encoder_encode(JNIEnv *env, jobject, jshortArray leftPcm,
                                         jshortArray rightPcm, jint numSamples, jbyteArray mp3Buffer) {
    jshort *left = env->GetShortArrayElements(leftPcm, nullptr);
    jshort *right = rightPcm != nullptr ? env->GetShortArrayElements(rightPcm, nullptr) : nullptr;
    jbyte *mp3 = env->GetByteArrayElements(mp3Buffer, nullptr);
    int written = lame_encode_buffer(lame, left, right != nullptr ? right : left, numSamples,
                                     reinterpret_cast<unsigned char *>(mp3), env->GetArrayLength(mp3Buffer));
    env->ReleaseByteArrayElements(mp3Buffer, mp3, 0);
    if (right != nullptr) {
        env->ReleaseShortArrayElements(rightPcm, right, JNI_ABORT);
    }
    env->ReleaseShortArrayElements(leftPcm, left, JNI_ABORT);
    return written;
}

extern "C" JNIEXPORT jint JNICALL
Java_com_example_oleap_Mp3Encoder_flush(JNIEnv *env, jobject, jbyteArray mp3Buffer) {
    jbyte *mp3 = env->GetByteArrayElements(mp3Buffer, nullptr);
    int written = lame_encode_flush(lame, reinterpret_cast<unsigned char *>(mp3), env->GetArrayLength(mp3Buffer));
    env->ReleaseByteArrayElements(mp3Buffer, mp3, 0);
    return written;
}

extern "C" JNIEXPORT void JNICALL
Java_com_example_oleap_Mp3Encoder_closeLame(JNIEnv *, jobject) {
    if (lame != nullptr) {
        lame_close(lame);
        lame = nullptr;
    }
}
