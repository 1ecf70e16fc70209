/*
 * Keeps success, fail and complete as nullable UTSCallback fields on a JSON object, each null
 * until assigned.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenBluetoothAdapterOptionsJSONObject : UTSJSONObject() {
   var success: UTSCallback? = null
   var fail: UTSCallback? = null
   var complete: UTSCallback? = null
}
