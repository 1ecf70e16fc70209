/*
 * Holds optional success, fail and complete callbacks, where success and fail each take one
 * untyped argument.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

open class unRegisterOption (
	var success:((res:Any) -> Unit)? = null,
	var fail:((res:Any) -> Unit)? = null,
	var complete:(() -> Unit)? = null
) :UTSObject()
