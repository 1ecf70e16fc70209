/*
 * Checks the write-file module through its JS-facing functions: init opens one file, each write
 * appends numbers as bytes, and close ends it, with each test starting the host and closing first.
 */
package uts.sdk.modules.oleapWriteFile

import com.belnetor.ai.Recorder
import com.belnetor.ai.startHost
import io.dcloud.uts._uA
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WriteFileTest {
    @get:Rule val folder = TemporaryFolder()

    @Before
    fun start() {
        startHost()
        // Closes any file left open by an earlier test; the not-initialized test depends on no
        // file being open.
        onCloseWriteByJs()
    }

    private fun init(path: String) = Recorder().also { rec ->
        initWriteFileByJs(InitOptionJSONObject().apply { this.path = path; callback = rec })
    }

    /**
     * One recorder takes both the success and error callbacks, so its calls show either outcome.
     */
    private fun write(vararg bytes: Number) = Recorder().also { rec ->
        onWriteToFileByJs(WriteOptionJSONObject().apply { this.bytes = _uA(*bytes); callback = rec; errorCallback = rec })
    }

    @Test
    fun opensOnceAppendsBytesAndCloses() {
        val file = File(folder.root, "sub/rec.bin").apply { parentFile.mkdirs(); writeBytes(byteArrayOf(7)) }
        assertEquals(1, init(file.path).calls.size)
        // A second init while a file is open gets no callback, and its other.bin is never created.
        assertEquals(0, init(File(folder.root, "other.bin").path).calls.size)
        assertEquals(listOf(emptyList<Any?>()), write(1, 255, 256).calls)
        write(16)
        onCloseWriteByJs()
        // The 7 already in the file stays, so writes append; 255 is stored as -1 and 256 as 0,
        // since only the low 8 bits are kept.
        assertArrayEquals(byteArrayOf(7, 1, -1, 0, 16), file.readBytes())
        assertEquals(false, File(folder.root, "other.bin").exists())
    }

    @Test
    fun writeBeforeInitReportsNotInitialized() {
        assertEquals("未初始化", write(1).last)
    }

    @Test
    fun documentFolderComesFromTheCachePath() {
        assertEquals(File(RuntimeEnvironment.getApplication().filesDir, "doc").path + "/", getDocumentResourceByJs())
    }
}
