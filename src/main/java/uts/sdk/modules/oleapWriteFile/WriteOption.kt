/*
 * Typed write options: the byte values to append, plus success and error callbacks.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class WriteOption (
	@JsonNotNull
	var bytes: UTSArray<Number>,
	var callback: (() -> Unit)? = null,
	var errorCallback: ((errorData: Any?) -> Unit)? = null
) : UTSObject()
