/*
 * Holds a nullable code string plus nullable success, fail and complete UTSCallback fields on a
 * JSON object.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class writeToDeviceOptionJSONObject : UTSJSONObject() {
   var code: String? = null
   var success: UTSCallback? = null
   var fail: UTSCallback? = null
   var complete: UTSCallback? = null
}
