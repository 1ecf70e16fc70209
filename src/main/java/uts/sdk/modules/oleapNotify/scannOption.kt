/*
 * Holds the options for a scan. scanDevice is required and receives a JSON object, success is
 * optional, and fail is optional and receives an Int code.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class scannOption (
    var success: (() -> Unit)? = null,
    var fail: ((errCode: Int) -> Unit)? = null,
    var scanDevice: (res: UTSJSONObject) -> Unit,
): UTSObject() {
}
