/*
 * Carries a deviceId marked JsonNotNull, plus optional success, fail and complete callbacks that
 * default to null.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class deviceConnect (
	@JsonNotNull
	var deviceId:String,
	var success:((res:Any) -> Unit)? = null,
	var fail:((res:Any) -> Unit)? = null,
	var complete:(() -> Unit)? = null
) :UTSObject()
