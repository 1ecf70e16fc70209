/*
 * Holds a lateinit deviceId, so reading it before assignment throws, alongside nullable success,
 * fail and complete callbacks.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class deviceConnectJSONObject : UTSJSONObject() {
   public lateinit var deviceId: String
   var success: UTSCallback? = null
   var fail: UTSCallback? = null
   var complete: UTSCallback? = null
}
