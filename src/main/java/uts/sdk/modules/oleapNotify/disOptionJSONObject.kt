/*
 * Holds the disconnect callbacks, success, fail and complete, as untyped UTSCallback fields.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 断开 低功耗设备蓝牙链接
 open  class disOptionJSONObject : UTSJSONObject() {
 open var  success: UTSCallback? =null
 open var  fail: UTSCallback? =null
 open var  complete: UTSCallback? =null
 }
