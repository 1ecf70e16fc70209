// The start: does the uni-app host's part under Robolectric, and no more. It starts the app, hands
// the application context and an activity to the UTSAndroid stand-in, and calls oleapDecoder as the
// JS side would on the file given by -Dinput (84-byte Opus records), writing the WAV and the MP3
// beside it and printing what came back.
package com.belnetor.ai

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.oleapDecoder.decode2Mp3ByJs
import uts.sdk.modules.oleapDecoder.decodeByJs
import java.io.File

/** The host starting: the app's context and its current activity go to UTSAndroid. */
fun startHost(): Activity {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.attach(RuntimeEnvironment.getApplication(), activity)
    return activity
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        startHost()
        val input = System.getProperty("input") ?: error("name the input file with -Dinput=<path>")
        val base = input.substringBeforeLast('.')
        val wav = "$base.wav"
        val mp3 = "$base.mp3"
        decodeByJs(input, wav)
        println("decodeByJs: $wav, ${File(wav).length()} bytes")
        println("decode2Mp3ByJs: returned ${decode2Mp3ByJs(input, mp3)}; $mp3, ${File(mp3).length()} bytes")
    }
}
