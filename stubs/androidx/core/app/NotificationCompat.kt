// Small replacement for androidx.core's NotificationCompat (androidx is served by no registry
// here): only what ForeService calls, handed on to android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat {
    class Builder(context: Context, channelId: String) {
        /**
         * Notification.Builder(Context, String) exists only from API 26, whereas androidx's
         * NotificationCompat.Builder takes the same arguments on any level.
         */
        private val builder = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setWhen(time: Long) = apply { builder.setWhen(time) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setDefaults(defaults: Int) = apply { builder.setDefaults(defaults) }
        fun build(): Notification = builder.build()
    }

    companion object {
        const val PRIORITY_DEFAULT = 0
    }
}
