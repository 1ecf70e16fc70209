/*
 * Holds the same fields as scannOption as a UTSJSONObject, with each callback stored as a
 * UTSCallback.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class scannOptionJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    /**
     * This field is lateinit, so it has no null default and must be assigned before it is read.
     */
    lateinit var scanDevice: UTSCallback
}
