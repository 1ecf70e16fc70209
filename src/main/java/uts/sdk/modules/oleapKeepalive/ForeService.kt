/*
 * Foreground service used to keep the app process alive. Each onStartCommand creates the
 * notification channel, builds an ongoing notification on it and promotes the service to the
 * foreground with notification id 102. It returns START_STICKY so the system may recreate the
 * service after killing it. Binding is not supported.
 */
package uts.sdk.modules.oleapKeepalive

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class ForeService:Service(){
     override fun onCreate() {
        super.onCreate();
        console.log("ForeService onCreate")
    }
    override fun onBind(intent: Intent?): IBinder? {
        console.log("ForeService onBind")
        return null;
    }
     override fun onStartCommand(intent: Intent?, flags: Int, startId:Int): Int {
        console.log("ForeService onStartCommand")
        // 创建 Notification Channel（Android 8.0+ 必需，对应弹出的提示样式）
        try{
            val CHANNEL_ID = "foreground_service_channel"
            val notification = NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(UTSAndroid.getAppName()).setContentText("服务正在后台运行...").setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(true).setAutoCancel(false).setDefaults(Notification.DEFAULT_ALL);// 使用系统默认声音/震动
            val notificationManager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;    
            // The channel must exist before startForeground posts the notification. The builder
            // above only holds the channel ID, so creating the channel after setting up the
            // builder works, and repeated starts reuse the same ID.
            val channel = NotificationChannel(CHANNEL_ID,"Oleap通知频道",NotificationManager.IMPORTANCE_HIGH    // 设为最高级别，确保有声音和弹出
            ).apply {
                description = "用于 Oleap 后台服务的通知"
            }
            notificationManager.createNotificationChannel(channel)
            //启动前台服务
            this.startForeground(102, notification.build());  
        }catch(e: Throwable){
            // Any failure here is only logged, and START_STICKY is returned either way.
            console.error(e);
        }
        return Service.START_STICKY;
    }
    override fun onDestroy() {
        console.log("ForeService onDestroy")
        super.onDestroy();
    }
}
