// Small working replacement for the Opus library's codec that OpusDecoder calls (the library is
// served by no registry here); the decoding is Concentus's.
package com.theeasiestway.opus

import io.github.jaredmdobson.concentus.OpusDecoder
import io.github.jaredmdobson.concentus.OpusException

class Opus {
    private var decoder: OpusDecoder? = null
    private var channels = 1

    fun decoderInit(sampleRate: Constants.SampleRate, channels: Constants.Channels) {
        decoder = OpusDecoder(sampleRate.value, channels.value)
        this.channels = channels.value
    }

    /** One frame as 16-bit little-endian PCM, or null when the packet can't be decoded. */
    fun decode(bytes: ByteArray, frameSize: Constants.FrameSize, fec: Int): ByteArray? {
        val pcm = ByteArray(frameSize.value * channels * 2)
        return try {
            val samples = decoder!!.decode(bytes, 0, bytes.size, pcm, 0, frameSize.value, fec == 1)
            pcm.copyOf(samples * channels * 2)
        } catch (e: OpusException) {
            null
        }
    }

    fun decoderRelease() {
        decoder = null
    }
}
