/*
 * JS-facing options whose callbacks startServiceByJs wraps into ServiceOptions.
 */
package uts.sdk.modules.oleapKeepalive

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ServiceOptionsJSONObject : UTSJSONObject()  {
     var success:UTSCallback? = null
     var stop: UTSCallback? = null
}
