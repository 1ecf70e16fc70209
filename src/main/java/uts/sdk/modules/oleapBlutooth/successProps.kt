/*
 * Carries a result with an optional numeric code, a message and a list of permission strings, all
 * nullable.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class successProps(
    var code: Number? = null,
    var message: String? = null,
    var permissionList: UTSArray<String>? = null
) : UTSObject()
