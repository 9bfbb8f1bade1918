package com.cynotro.divernote

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager

// What a task's alarm does when AlarmScheduler's alarm fires: a notification ("text"), its sound
// ("sound"), or both ("both").
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val alarmType = intent.getStringExtra(EXTRA_ALARM_TYPE)
        if (alarmType == "text" || alarmType == "both") {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Alarmes", NotificationManager.IMPORTANCE_HIGH))
            val notification = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_NOTES))
                .setAutoCancel(true)
                .build()
            manager.notify(intent.getStringExtra(EXTRA_ID).hashCode(), notification)
        }
        if (alarmType == "sound" || alarmType == "both") {
            val sound = intent.getStringExtra(EXTRA_SOUND)
            val player = if (sound == "system_default") {
                MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            } else {
                // An unknown sound name falls back to "ding".
                val resId = context.resources.getIdentifier(sound, "raw", context.packageName)
                MediaPlayer.create(context, if (resId != 0) resId else R.raw.ding)
            }
            player?.apply {
                setOnCompletionListener { release() }
                start()
            }
        }
    }

    companion object {
        const val CHANNEL_ID = "divernote_alarms"
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_NOTES = "notes"
        const val EXTRA_SOUND = "sound"
        const val EXTRA_ALARM_TYPE = "alarmType"
    }
}
