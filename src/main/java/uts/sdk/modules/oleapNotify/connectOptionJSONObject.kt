/*
 * Connect options as a JSON object; deviceId is lateinit, so reading it before it is set throws.
 */
package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

 //链接 蓝牙 
 open  class connectOptionJSONObject : UTSJSONObject() {
 open lateinit var  deviceId : String
  open var  success: UTSCallback? =null
   open var fail: UTSCallback? =null
 }
