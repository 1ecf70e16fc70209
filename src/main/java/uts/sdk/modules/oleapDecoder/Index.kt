package uts.sdk.modules.oleapDecoder

import com.example.oleap.OpusDecoder
import io.dcloud.uts.console

/**
 * 解码  wav  文件
 * @param inputFile 输入opus文件
 * @param outFile   输出wav文件
 */
fun decode(inputFile: String, outFile: String) {
    // A new OpusDecoder is built on every call, so no decoder state carries over between files.
    console.log(inputFile, outFile);
    try {
        val decoder =OpusDecoder()
        decoder.decodeOpusToWav(inputFile,outFile);
    }catch (e:Throwable){
        console.log(e)
    }
}
/**
 * 解码 同时  转换成 mp3 文件
 * @param inputFile 输入opus文件
 * @param outFile   输出mp3文件
 * @return 成功返回 0，失败返回 -1
 */
fun decode2Mp3(inputFile: String, outFile: String):Int{
    // Any Throwable becomes -1; only a normal return from decodeOpusToMp3 yields 0.
    return try{
       val decoder =OpusDecoder()
        decoder.decodeOpusToMp3(inputFile,outFile);
        0
    }catch (e:Throwable){
        console.log(e);
        -1;
    }
}
/**
 * 解码  wav  文件
 * @param inputFile 输入opus文件
 * @param outFile   输出wav文件
 */
fun decodeByJs(inputFile: String, outFile: String) {
   decode(inputFile,outFile)
}
/**
 * 解码 同时  转换成 mp3 文件
 * @param inputFile 输入opus文件
 * @param outFile   输出mp3文件
 * @return 成功返回 0，失败返回 -1
 */
fun decode2Mp3ByJs(inputFile: String, outFile: String):Int{
   return decode2Mp3(inputFile,outFile);
}
