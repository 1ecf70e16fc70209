/*
 * Shares a local file with another app. The path becomes a FileProvider content URI, a MIME type
 * is guessed from the file extension, and an ACTION_SEND intent is shown through a system chooser.
 * The JS entry point only forwards to shareDocumentUri.
 */
package uts.sdk.modules.oleapFileshare

import android.content.Intent
import android.webkit.MimeTypeMap
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.substring
import java.io.File

/**
 * 分享路径文件
 * @param uriStr 文件路径
 */
fun shareDocumentUri(uriStr: String){
    val context = UTSAndroid.getAppContext()!!;
    val file = File(uriStr);
    val fileUri = UTSAndroid.getFileProviderUri(file);
    // 从文件获取文件扩展名，再根据扩展名推断MIME类型
    val fileExtension = getFileExtension(file);
    // A null extension (no dot) still passes this check and goes to the lookup; "file." gives ""
    // and falls straight to application/octet-stream, as does any extension the system map does
    // not know.
    val mimeType = if (fileExtension != "") {
        // 使用系统API获取MIME类型
        MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExtension?.lowercase()) ?: "application/octet-stream"
    } else "application/octet-stream"; 
    val shareIntent = Intent(Intent.ACTION_SEND).apply {type = mimeType;putExtra(Intent.EXTRA_STREAM, fileUri);addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);};
    val chooserIntent = Intent.createChooser(shareIntent, "选择一个应用分享");
    // Needed because the chooser is started from the application context rather than from an
    // Activity.
    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooserIntent);
}
fun getFileExtension(file: File): String? {
    val filename:String = file.getName();
    val dotIndex:Number = filename.lastIndexOf(".");
    if (numberEquals(dotIndex, -1)) {
        return null;
    }
    // lastIndexOf takes the last dot, so "a.tar.gz" yields "gz".
    return filename.substring(dotIndex + 1);
}
/**
 * 分享路径文件(uniapp回调)
 * @param uriStr 文件路径
 */
fun shareDocumentUriByJs(uriStr:String){
    shareDocumentUri(uriStr);
}
