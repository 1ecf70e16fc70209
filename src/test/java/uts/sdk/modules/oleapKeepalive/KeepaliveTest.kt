/*
 * Checks the keepalive functions under Robolectric. Starting and stopping are verified by the
 * service intents the app records, and the foreground behaviour is verified by building
 * ForeService directly and calling onStartCommand. The addKeepalive tests cover both
 * battery-optimisation states, and in both a wake lock must be held.
 */
package uts.sdk.modules.oleapKeepalive

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import com.belnetor.ai.Recorder
import com.belnetor.ai.startHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import uts.sdk.modules.fdmKeepalive.addKeepaliveByJs

@RunWith(RobolectricTestRunner::class)
class KeepaliveTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        startHost()
    }

    @Test
    fun startServiceRunsForeServiceInTheForeground() {
        val rec = Recorder()
        startServiceByJs(ServiceOptionsJSONObject().apply { success = rec })
        // Success is reported as {msg=success}, and the started intent targets ForeService.
        assertEquals("{msg=success}", rec.last)
        assertEquals(ForeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The service is built directly, since the recorded start intent does not create it.
        val service = Robolectric.buildService(ForeService::class.java).create().get()
        // A null intent still returns START_STICKY. The call creates the notification channel and
        // goes foreground with id 102, an ongoing notification titled with the package name.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(manager.getNotificationChannel("foreground_service_channel"))
        assertEquals(102, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals("com.belnetor.ai", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun stopServiceStopsForeService() {
        stopServiceByJs()
        assertEquals(ForeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun addKeepaliveAsksForTheExemptionAndHoldsAWakeLock() {
        // Without the exemption, the settings request is started with a package: URI and NEW_TASK,
        // and a wake lock is taken as well.
        addKeepaliveByJs()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, intent.action)
        assertEquals(Uri.parse("package:com.belnetor.ai"), intent.data)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun addKeepaliveWhenExemptOnlyHoldsAWakeLock() {
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Once exempt, no activity is started, but the wake lock is still held.
        shadowOf(power).setIgnoringBatteryOptimizations("com.belnetor.ai", true)
        addKeepaliveByJs()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
