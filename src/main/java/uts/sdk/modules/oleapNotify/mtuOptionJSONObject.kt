/*
 * Holds the same fields as mtuOption as a UTSJSONObject, with each callback stored as an untyped
 * UTSCallback.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class mtuOptionJSONObject : UTSJSONObject() {
    /**
     * Because this is lateinit, reading it before it is assigned throws.
     */
    lateinit var deviceId: String
    
    var value: Int = 0
    
    var success: UTSCallback? = null
    
    var fail: UTSCallback? = null
}
