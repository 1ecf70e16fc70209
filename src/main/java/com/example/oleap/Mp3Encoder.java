package com.example.oleap;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class Mp3Encoder {

    private static final String TAG = "Mp3Encoder";

    // 加载C++库
    static {
        // A failed load is only logged. The native methods then throw UnsatisfiedLinkError on
        // first call.
        try {
            System.loadLibrary("native-lib");
            Log.d(TAG, "Native library loaded.");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load native-lib: " + e.getMessage());
        }
    }

    /**
     * 将PCM文件转换为 24kbps 单声道 MP3 音频。
     * 
     * @param pcmFilePath 输入的 PCM 文件路径。这是 Opus 解码后的音频数据。
     * @param mp3FilePath 输出的 MP3 文件路径。
     * @return true 如果转换成功，否则 false。
     */
    public boolean convertPcmToMp3(String pcmFilePath, String mp3FilePath) {
        Log.d(TAG, "Converting PCM to MP3 using LAME: " + pcmFilePath + " -> " + mp3FilePath);
        
        // Sample Rate: 16000Hz (must match the Opus decoder's output)
        // Bit Rate: 24kbps
        // Channel: 1 (Mono)
        // Quality: 5 (LAME quality setting)
        Log.d(TAG, "Parameters: sampleRate=16000, bitRate=24, channels=1");
        // Raw PCM carries no header, so 16000 must match the rate the PCM was decoded at. A
        // mismatch cannot be detected here.
        boolean success = convertPcmToMp3(pcmFilePath, mp3FilePath, 16000, 24, 1, 5);
        
        if (success) {
            Log.i(TAG, "MP3 conversion successful with LAME.");
        } else {
            Log.e(TAG, "MP3 conversion failed with LAME.");
        }
        return success;
    }

    /**
     * 将PCM文件转换为MP3文件的核心方法。
     * 
     * @param pcmFilePath      输入PCM文件路径
     * @param mp3FilePath      输出MP3文件路径
     * @param sampleRate       输入PCM采样率 (e.g., 16000)
     * @param bitRate          输出MP3码率 (e.g., 24)
     * @param channel          输入PCM声道数 (1 for mono, 2 for stereo)
     * @param quality          MP3编码质量 (e.g., 5)
     * @return boolean         true if success, false otherwise.
     */
    public boolean convertPcmToMp3(String pcmFilePath, String mp3FilePath, int sampleRate, int bitRate, int channel, int quality) {
        // Both checks return before initLame, so no native state is open on these paths.
        File pcmFile = new File(pcmFilePath);
        if (!pcmFile.exists()) {
            Log.e(TAG, "PCM file not found: " + pcmFilePath);
            return false;
        }

        // Ensure channel count is valid
        if (channel != 1 && channel != 2) {
            Log.e(TAG, "Invalid channel count: " + channel + ". Must be 1 or 2.");
            return false;
        }

        // --- Initialize LAME encoder ---
        initLame(sampleRate, bitRate, channel, quality);

        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        
        try {
            fis = new FileInputStream(pcmFile);
            bos = new BufferedOutputStream(new FileOutputStream(mp3FilePath));
            
            // MP3 output buffer: 1.25 * samples per read + 7200 bytes
            int mp3BufferSize = (int) (channel * 10240.0 + 7200.0);
            byte[] mp3Buffer = new byte[mp3BufferSize];

            // Read buffer for PCM data - adjust size based on channels
            ByteBuffer readBuffer = ByteBuffer.allocate(8192 * 2 * channel);
            // asShortBuffer inherits this byte order, so every sample is decoded as little-endian
            // 16-bit.
            readBuffer.order(ByteOrder.LITTLE_ENDIAN); // Important for 16-bit PCM

            int bytesRead;
            while ((bytesRead = fis.read(readBuffer.array(), 0, readBuffer.capacity())) != -1) {
                int numSamples = bytesRead / 2; // Number of shorts read
                if(numSamples > 0) {
                    ((Buffer) readBuffer).position(0);
                    ((Buffer) readBuffer).limit(bytesRead);
                    // The view spans position to limit, so it holds exactly numSamples shorts from
                    // this read, e.g. 16383 bytes read gives 8191 shorts.
                    ShortBuffer shortBuffer = readBuffer.asShortBuffer();

                    short[] leftChannel;
                    short[] rightChannel = null;

                    if (channel == 1) { // Mono
                        leftChannel = new short[numSamples];
                        shortBuffer.get(leftChannel);
                    } else { // Stereo
                        // Stereo input is interleaved left, right, so each frame takes two shorts.
                        int framesRead = numSamples / 2;
                        leftChannel = new short[framesRead];
                        rightChannel = new short[framesRead];
                        for (int i = 0; i < framesRead; i++) {
                            leftChannel[i] = shortBuffer.get();
                            rightChannel[i] = shortBuffer.get();
                        }
                    }
                    
                    // Call the native encode method with the number of sample frames
                    int encodedSize = encode(leftChannel, rightChannel, (channel == 1) ? numSamples : numSamples / 2, mp3Buffer);

                    // Zero is not an error: nothing is written and reading continues. A negative
                    // value aborts the conversion.
                    if (encodedSize > 0) {
                        bos.write(mp3Buffer, 0, encodedSize);
                    } else if (encodedSize < 0) {
                         Log.e(TAG, "Lame encode error: " + encodedSize);
                         return false;
                    }
                }
            }

            // Flush the encoder
            int flushedSize = flush(mp3Buffer);
            // The flush writes the encoder's last buffered audio into mp3Buffer. It must follow
            // the read loop, or the end of the audio is lost.
            if (flushedSize > 0) {
                bos.write(mp3Buffer, 0, flushedSize);
            } else if (flushedSize < 0) {
                Log.e(TAG, "Lame flush error: " + flushedSize);
                return false;
            }

            Log.i(TAG, "MP3 conversion successful: " + mp3FilePath);
            return true;

        } catch (IOException e) {
            Log.e(TAG, "IO error during MP3 conversion: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // --- Clean up resources ---
            try {
                if (fis != null) fis.close();
                // Closing bos pushes the buffered MP3 bytes to the file.
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every path after initLame, including the error returns, so the next
            // conversion starts from a fresh initLame.
            closeLame(); // Close native LAME resources
        }
    }

    // --- Native method declarations ---
    private native void initLame(int inSampleRate, int outBitRate, int outChannel, int quality);
    /**
     * numSamples counts frames per channel, not total shorts; rightPcm is null for mono.
     */
    private native int encode(short[] leftPcm, short[] rightPcm, int numSamples, byte[] mp3Buffer);
    private native int flush(byte[] mp3Buffer);
    private native void closeLame();

}
