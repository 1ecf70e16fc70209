package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSObject

//关闭 蓝牙
open class closeOption(
    open var success: (() -> Unit)?=null,
    open var fail: ((string:String) -> Unit)?=null
) : UTSObject() {
    
}
