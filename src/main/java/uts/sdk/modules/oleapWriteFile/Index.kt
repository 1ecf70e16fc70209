/*
 * Keeps one shared appending file writer at a time: initWriteFile opens it, onWriteToFile appends
 * byte batches to it, and onCloseWrite flushes, closes and clears it so a later init can open
 * another path. The ByJs functions copy JSON options into typed options and forward to the same
 * functions.
 */
package uts.sdk.modules.oleapWriteFile

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.replace

fun numberArrayToByteArray(numberArray: UTSArray<Number>):ByteArray{
	val length = numberArray.length as Int;
	val bs = ByteArray(length);
	for (index in 0 until length) {
		// Each number keeps only its low eight bits, so 255 is stored as -1 and 256 as 0.
		bs[index] = numberArray[index].toByte();
	}
	return bs;
}
 var writeFile: WriteFile? = null;

 fun initWriteFile(option: InitOption): Unit {
    // While a writer is open, later calls are ignored, including their path and callback.
    if (writeFile == null) {
        // 首次初始化文件
        writeFile = WriteFile(option.path);
        option.callback?.invoke();
    }
}
 fun onWriteToFile(option: WriteOption): Unit {
    // With no open writer, only errorCallback runs, and it receives a message string.
    writeFile?.onWriteByteToFile(option.bytes, option.callback, option.errorCallback) ?: option.errorCallback?.invoke("未初始化");
}
 fun onCloseWrite(): Unit {
    writeFile?.onWriteClose();
    writeFile = null;
}

 fun getDocumentResource(): String {
	// 由缓存目录路径推出文档目录路径
    val path = UTSAndroid.appCachePath as String;
	if(path != ""){
		return path.replace("temp", "doc");
	}
	return "";
}

// 供 JS 调用的版本
 fun initWriteFileByJs(option: InitOptionJSONObject): Unit {
    initWriteFile(InitOption(path = option.path, callback = { option.callback?.invoke(); }));
}
 fun onWriteToFileByJs(option: WriteOptionJSONObject): Unit {
    onWriteToFile(
        WriteOption(
            bytes = option.bytes,
            callback = { option.callback?.invoke(); },
            errorCallback = { e -> option.errorCallback?.invoke(e); }
        )
    );
}
 fun onCloseWriteByJs(): Unit {
    onCloseWrite();
}
 fun getDocumentResourceByJs(): String {
    return getDocumentResource();
}
