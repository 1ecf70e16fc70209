/*
 * Holds the init callbacks as untyped UTSCallback fields on a UTSJSONObject.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

// 对应输入参数的数据类型
 open  class initOptionJSONObject : UTSJSONObject() {
 open var  success: UTSCallback? =null
 open var  fail: UTSCallback? =null
 }
