/*
 * Builds an Opus input file with the Concentus encoder and feeds it to decodeByJs and
 * decode2Mp3ByJs. Each test checks the output bytes: the WAV header fields and tone energy, the
 * first MP3 frame header, and the -1 result for bad paths.
 */
package uts.sdk.modules.oleapDecoder

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class DecoderTest {
    @get:Rule val folder = TemporaryFolder()

    /** A 1 kHz tone as 84-byte records: 4-byte prefix, 80 bytes of CBR Opus. */
    private fun toneRecords(frames: Int, tail: Int = 0): File {
        // At 16 kHz mono, 640 samples span 40 ms. With VBR off at 16000 bit/s, that is 16000 ×
        // 0.04 = 640 bits, so every packet is exactly the 80 bytes asserted below.
        val encoder = OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_AUDIO)
        encoder.bitrate = 16000
        encoder.useVBR = false
        val file = folder.newFile("in.opus")
        file.outputStream().use { out ->
            for (f in 0 until frames) {
                val pcm = ShortArray(640) { (8000 * sin(2 * PI * 1000 * (f * 640 + it) / 16000)).toInt().toShort() }
                val packet = ByteArray(200)
                assertEquals(80, encoder.encode(pcm, 0, 640, packet, 0, 200))
                // The 4-byte prefix is three zeros followed by the low byte of the frame index.
                out.write(byteArrayOf(0, 0, 0, f.toByte()))
                out.write(packet, 0, 80)
            }
            // Zero bytes shorter than a record, appended to test how the decoder handles a
            // trailing partial record.
            out.write(ByteArray(tail))
        }
        return file
    }

    @Test
    fun decodeWritesWavWithTheTone() {
        // The parent directories do not exist yet, and the output is still written.
        val out = File(folder.root, "new/dir/out.wav")
        decodeByJs(toneRecords(25, tail = 50).path, out.path)
        val wav = out.readBytes()
        // 25 records × 640 samples × 2 bytes gives 1280 bytes each, plus the 44-byte header. The
        // 50-byte tail adds no samples.
        assertEquals(44 + 25 * 1280, wav.size)
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertArrayEquals("RIFF".toByteArray(), wav.copyOfRange(0, 4))
        // The RIFF size is the data size plus the 36 header bytes that follow this field.
        assertEquals(36 + 25 * 1280, header.getInt(4))
        assertEquals(1, header.getShort(20).toInt())
        assertEquals(1, header.getShort(22).toInt())
        assertEquals(16000, header.getInt(24))
        assertEquals(16, header.getShort(34).toInt())
        assertEquals(25 * 1280, header.getInt(40))
        // Over 90% of the decoded energy (past the codec's start-up) is the 1 kHz tone.
        val pcm = header.position(44).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Correlates frames 10 to 24 (9600 samples) with a 1 kHz sine and cosine. 2(s²+c²)/n
        // estimates the tone's energy, and the test requires it to be over 90% of the total.
        var s = 0.0; var c = 0.0; var energy = 0.0
        for (i in 10 * 640 until 25 * 640) {
            val v = pcm.get(i).toDouble()
            s += v * sin(2 * PI * 1000 * i / 16000); c += v * kotlin.math.cos(2 * PI * 1000 * i / 16000); energy += v * v
        }
        val n = 15 * 640
        assertTrue(2 * (s * s + c * c) / n / energy > 0.9)
    }

    @Test
    fun decode2Mp3WritesMonoLayer3At24kbps() {
        val out = File(folder.root, "out.mp3")
        // The MP3 path returns 0 on success.
        assertEquals(0, decode2Mp3ByJs(toneRecords(25).path, out.path))
        val mp3 = out.readBytes()
        assertTrue(mp3.size > 400)
        // MPEG-2 Layer III frame header: sync, bitrate index 3 (24 kbps), mode 3 (mono).
        assertEquals(0xFF, mp3[0].toInt() and 0xFF)
        // 0xF3 encodes MPEG-2, Layer III, no CRC.
        assertEquals(0xF3, mp3[1].toInt() and 0xFF)
        assertEquals(3, (mp3[2].toInt() and 0xF0) shr 4)
        assertEquals(3, (mp3[3].toInt() and 0xC0) shr 6)
    }

    @Test
    fun decode2Mp3FailsOnAMissingInputOrAnUnwritableOutput() {
        // A missing input gives -1, and so does an output path that is a directory.
        assertEquals(-1, decode2Mp3ByJs(File(folder.root, "none.opus").path, File(folder.root, "x.mp3").path))
        assertEquals(-1, decode2Mp3ByJs(toneRecords(2).path, folder.newFolder("taken.mp3").path))
    }
}
