/*
 * Forwards each broadcast it receives to the callback, passing the intent's action string and the
 * intent itself.
 */
package uts.sdk.modules.oleapBlutooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyBroadcastReceiver(
    var callback:(action:String,intent:Intent) -> Unit
) :BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        callback(intent.action!!,intent)
    }
}
