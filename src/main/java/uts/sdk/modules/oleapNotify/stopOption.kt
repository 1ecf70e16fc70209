/*
 * Holds two optional callbacks, both defaulting to null: success takes no arguments, and fail
 * receives a String.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSObject

open class stopOption (
    var success: (() -> Unit)? = null,
    var fail: ((res: String) -> Unit)? = null,
): UTSObject() {
}
