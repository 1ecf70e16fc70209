/*
 * JSON form of the init options, which initWriteFileByJs copies into InitOption.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InitOptionJSONObject : UTSJSONObject() {
	lateinit var path: String
	var callback: UTSCallback? = null
}
