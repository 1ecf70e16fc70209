/*
 * Asks the system to exempt the app from battery optimization if it is not already exempt, then
 * takes a wake lock and logs whether the device is interactive.
 */
package uts.sdk.modules.fdmKeepalive

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

fun addKeepalive() {
	//申请保活权限
	val context = UTSAndroid.getAppContext()!!
	val packageName = context.getPackageName()
	val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager;
	val hasPermission = powerManager.isIgnoringBatteryOptimizations(packageName)
	if(!hasPermission) {
		val uri = Uri.parse("package:${packageName}")
		val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,uri)
		// Needed because the intent is started from the application context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		UTSAndroid.getAppContext()!!.startActivity(intent)
	}
	//添加前台唤醒锁
	val wakeLockHelper = WakeLockHelper(context)
	// Runs whether or not the user grants the exemption, because startActivity does not wait for
	// the user's choice.
	wakeLockHelper.acquireWakeLock()
	
	console.log(powerManager.isInteractive)
}

fun addKeepaliveByJs() {
	// Only forwards to addKeepalive.
	addKeepalive()
}
