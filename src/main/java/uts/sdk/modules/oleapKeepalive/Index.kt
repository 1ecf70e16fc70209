/*
 * Starts and stops ForeService through an explicit intent for its class; the ByJs variants adapt
 * uni-app callers. startService reports success as soon as the start request is issued, not when
 * the service reaches the foreground.
 */
package uts.sdk.modules.oleapKeepalive

import android.content.Intent

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO

/**
 * 停止后台保活服务
 */
fun stopService():Unit {
    val intent = Intent(UTSAndroid.getUniActivity(), UTSAndroid.getJavaClass(ForeService()));
    UTSAndroid.getAppContext()!!.stopService(intent);
}
/**
 * 启动后台保活服务
 * @param options 回调选项
 */
fun startService(options:ServiceOptions):Unit {
    val intent = Intent(UTSAndroid.getUniActivity(), UTSAndroid.getJavaClass(ForeService()));
    // startForegroundService requires the service to call startForeground shortly after starting;
    // ForeService does this in onStartCommand.
    UTSAndroid.getAppContext()!!.startForegroundService(intent);
    options.success?.invoke(_uO("msg" to "success"));
}
/**
 * 停止后台保活服务(uniapp回调)
 */
fun stopServiceByJs(){
    stopService();
}
/**
 * 启动后台保活服务(uniapp回调)
 * @param options 回调选项
 */
fun startServiceByJs(options:ServiceOptionsJSONObject){
    startService(
        ServiceOptions(
            success = fun(e:Any){
                options.success?.invoke(e);
            }, 
            stop = fun(e:Any){
                options.stop?.invoke(e);
            }
        )
    );
}
