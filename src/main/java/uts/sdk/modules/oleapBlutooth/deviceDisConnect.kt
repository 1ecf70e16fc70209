/*
 * Holds only optional success, fail and complete callbacks and carries no device identifier.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

open class deviceDisConnect (
	var success:((res:Any) -> Unit)? = null,
	var fail:((res:Any) -> Unit)? = null,
	var complete:(() -> Unit)? = null
) :UTSObject()
