/*
 * Holds the callbacks for closing Bluetooth as untyped UTSCallback fields.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

//关闭 蓝牙
open class  closeOptionJSONObject : UTSJSONObject() {
    open var  success: UTSCallback? =null
    open var  fail: UTSCallback? =null
}
