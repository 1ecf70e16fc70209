package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSObject

// 断开 低功耗设备蓝牙链接
 open  class  disOption (
 open var  success: (() -> Unit)?=null,
 open var fail: ( (string:String) -> Unit)?=null,
 open var complete:(() -> Unit)?=null,
 ) : UTSObject() {
   
 }
