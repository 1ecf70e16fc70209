/*
 * Holds optional callbacks: success receives a UTSArray, fail receives any value, and complete
 * takes nothing.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class getBondDevices (
	var success:((list:UTSArray<Any>) -> Unit)? = null,
	var fail:((res:Any) -> Unit)? = null,
	var complete:(() -> Unit)? = null
) :UTSObject()
