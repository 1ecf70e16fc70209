/*
 * Runs shareDocumentUriByJs under Robolectric and takes the chooser intent it starts. The tests
 * check the wrapped send intent's type, stream URI and read grant, then pin the extension rule
 * directly through getFileExtension. The last test only checks that WXEntryActivity can be set up
 * without finishing.
 */
package uts.sdk.modules.oleapFileshare

import android.content.Intent
import android.net.Uri
import com.belnetor.ai.startHost
import com.belnetor.ai.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileshareTest {
    /**
     * Starts the host, shares the path, and requires a chooser started with NEW_TASK; it returns
     * the send intent the chooser wraps.
     */
    private fun share(path: String): Intent {
        startHost()
        shareDocumentUriByJs(path)
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun sharesTheFileWithItsTypeAndAReadGrant() {
        // The uppercase "PDF" still maps to application/pdf, and only the last dot counts.
        val send = share("/data/docs/report.v2.PDF")
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals(Uri.fromFile(File("/data/docs/report.v2.PDF")), send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun unknownOrMissingExtensionSharesAsOctetStream() {
        // An unknown extension, no extension and an empty extension all fall back to
        // application/octet-stream.
        assertEquals("application/octet-stream", share("/data/docs/notes.zzq").type)
        assertEquals("application/octet-stream", share("/data/docs/notes").type)
        assertEquals("application/octet-stream", share("/data/docs/notes.").type)
    }

    @Test
    fun extensionIsAfterTheLastDot() {
        // Text after the last dot, an empty string for a trailing dot, and null when there is no
        // dot.
        assertEquals("gz", getFileExtension(File("a.tar.gz")))
        assertEquals("", getFileExtension(File("a.")))
        assertNull(getFileExtension(File("a")))
    }

    @Test
    fun weChatEntryActivityStarts() {
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
    }
}
