/*
 * Opens a file for appending, first creating any missing parent directories and the file itself.
 * It then writes byte batches to one stream until onWriteClose flushes and closes it. Write errors
 * go to the error callback, while errors during opening are thrown from the constructor.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.UTSArray
import java.io.File
import java.io.FileOutputStream

open class WriteFile (path: String ) {

	lateinit var file: File;

	lateinit var fos: FileOutputStream;

	init {
		file = File(path);
		val parentFile = file.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		// The true flag appends, so existing content is kept.
		fos = FileOutputStream(file, true);
	}

	fun onWriteByteToFile(bytes: UTSArray<Number>, callback: (() -> Unit)?, errorCallBack: ((errorData: Any?) -> Unit)?) {
		try {

			var buf = numberArrayToByteArray(bytes);
			fos.write(buf);
			callback?.invoke();
		} catch (e: Throwable) {
			errorCallBack?.invoke(e)
		}
	}

	fun onWriteClose() {
		fos.flush();
		fos.close();
	}
}
