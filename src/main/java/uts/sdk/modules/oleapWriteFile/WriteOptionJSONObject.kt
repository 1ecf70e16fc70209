/*
 * JSON form of the write options; onWriteToFileByJs wraps its callbacks into WriteOption.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class WriteOptionJSONObject : UTSJSONObject() {
	lateinit var bytes: UTSArray<Number>
	var callback: UTSCallback? = null
	var errorCallback: UTSCallback? = null
}
