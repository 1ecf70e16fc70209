/*
 * Holds the options for one call: three required strings, an optional writeType, and success, fail
 * and complete callbacks.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class writeOption (
    @JsonNotNull
    var value: String,
    
    @JsonNotNull
    var serviceId: String,
    
    @JsonNotNull
    var characteristicId: String,
    
    var writeType: String? = null,
    
    var success: (() -> Unit)? = null,
    
    var fail: ((res: UTSJSONObject) -> Unit)? = null,
    
    var complete: (() -> Unit)? = null,
): UTSObject() {
}
