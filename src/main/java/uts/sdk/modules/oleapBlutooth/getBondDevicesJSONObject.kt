/*
 * Stores nullable success, fail and complete UTSCallback fields on a JSON object, each starting as
 * null.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class getBondDevicesJSONObject : UTSJSONObject() {
   var success: UTSCallback? = null
   var fail: UTSCallback? = null
   var complete: UTSCallback? = null
}
