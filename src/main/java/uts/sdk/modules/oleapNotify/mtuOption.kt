/*
 * Holds the options for one call: a required device id and an Int value that defaults to 0, plus
 * optional success and fail callbacks, where fail receives a JSON object.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class mtuOption (
    @JsonNotNull
    var deviceId: String,
    
    @JsonNotNull
    var value: Int = 0,
    
    var success: (() -> Unit)? = null,
    
    var fail: ((res: UTSJSONObject) -> Unit)? = null,
): UTSObject() {
}
