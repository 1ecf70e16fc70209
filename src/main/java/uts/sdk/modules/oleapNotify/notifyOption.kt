/*
 * Holds the options for one call: three required strings and three optional callbacks.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class notifyOption (
    @JsonNotNull
    var serviceId: String,
    
    @JsonNotNull
    var characteristicId: String,
    
    @JsonNotNull
    var notify: String,
    
    var success: ((notificationsSubscribed: Boolean) -> Unit)? = null,
    
    var fail: ((res: UTSJSONObject) -> Unit)? = null,
    
    var complete: (() -> Unit)? = null,
): UTSObject() {
}
