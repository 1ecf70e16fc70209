/*
 * Typed init options: a required file path and an optional callback run after opening.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class InitOption (
	@JsonNotNull
	var path: String,
	var callback: (() -> Unit)? = null
) : UTSObject()
