// Small working replacement for the Opus library's constants that OpusDecoder calls (the library
// is served by no registry here).
package com.theeasiestway.opus

class Constants {
    class SampleRate private constructor(val value: Int) {
        companion object {
            fun _16000() = SampleRate(16000)
        }
    }

    class Channels private constructor(val value: Int) {
        companion object {
            fun mono() = Channels(1)
        }
    }

    class FrameSize private constructor(val value: Int) {
        companion object {
            fun _640() = FrameSize(640)
            fun fromValue(value: Int) = FrameSize(value)
        }
    }
}
