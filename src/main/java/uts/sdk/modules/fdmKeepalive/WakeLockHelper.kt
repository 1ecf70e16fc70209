package uts.sdk.modules.fdmKeepalive

import android.content.Context
import android.os.PowerManager

/**
 * Holds a partial wake lock, so the CPU keeps running with the screen off.
 */
class WakeLockHelper(context: Context) {
	private val wakeLock: PowerManager.WakeLock =
		(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fdmKeepalive:wakelock")

	fun acquireWakeLock() {
		wakeLock.acquire()
	}
}
