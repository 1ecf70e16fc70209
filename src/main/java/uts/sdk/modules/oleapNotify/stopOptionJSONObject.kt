/*
 * Holds the same fields as stopOption as a UTSJSONObject, with each callback stored as an untyped
 * UTSCallback.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class stopOptionJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
