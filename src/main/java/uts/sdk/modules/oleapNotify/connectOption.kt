package uts.sdk.modules.oleapNotify

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

 //链接 蓝牙 
 open class connectOption (
  @JsonNotNull
 open  var  deviceId :String ,
   open var success: ((serviceIds:UTSArray<String>) -> Unit)? = null,
   open var fail: ((errno:UTSJSONObject) -> Unit)? = null,
 ) : UTSObject() {
    
 }
