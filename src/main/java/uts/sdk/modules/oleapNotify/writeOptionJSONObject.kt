/*
 * Holds the same fields as writeOption as a UTSJSONObject, with each callback stored as an untyped
 * UTSCallback.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class writeOptionJSONObject : UTSJSONObject() {
    /**
     * The three strings are lateinit and throw if they are read before being set.
     */
    lateinit var value: String
    
    lateinit var serviceId: String
    
    lateinit var characteristicId: String
    
    /**
     * Unlike the strings, writeType may stay null.
     */
    var writeType: String? = null
    
    var success: UTSCallback? = null
    
    var fail: UTSCallback? = null
    
    var complete: UTSCallback? = null
}
