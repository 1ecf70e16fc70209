/*
 * Holds the same fields as notifyOption as a UTSJSONObject, with each callback stored as an
 * untyped UTSCallback.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class notifyOptionJSONObject : UTSJSONObject() {
    /**
     * All three strings are lateinit, so reading one before it is set throws.
     */
    lateinit var serviceId: String
    
    lateinit var characteristicId: String
    
    lateinit var notify: String
    
    var success: UTSCallback? = null
    
    var fail: UTSCallback? = null
    
    var complete: UTSCallback? = null
}
