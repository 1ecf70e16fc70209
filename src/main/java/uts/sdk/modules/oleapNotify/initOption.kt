package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSObject

// 对应输入参数的数据类型
 open  class  initOption  (
 open var success: (() -> Unit)? =null,
 open var fail: (() -> Unit)? =null
 ) : UTSObject() {
  
 }
