/*
 * Pairs an optional code string with optional success, fail and complete callbacks, all null by
 * default.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

open class writeToDeviceOption (
	var code:String? = null,
	var success:((res:Any) -> Unit)? = null,
	var fail:((res:Any) -> Unit)? = null,
	var complete:(() -> Unit)? = null
) :UTSObject()
