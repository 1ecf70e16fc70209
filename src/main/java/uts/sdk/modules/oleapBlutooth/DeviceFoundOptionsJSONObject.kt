/*
 * Holds optional success, fail and complete UTSCallback fields on a UTSJSONObject, each null until
 * assigned.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 继承 UTSJSONObject
public open class DeviceFoundOptionsJSONObject : UTSJSONObject() {
    public open var success: UTSCallback? = null
    public open var fail: UTSCallback? = null
    public open var complete: UTSCallback? = null
}
