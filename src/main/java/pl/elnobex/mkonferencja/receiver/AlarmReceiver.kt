/*
 * Turns an alarm broadcast into a notification. The "type" extra picks the meeting or agenda form,
 * which sets the action string, the id read from the intent, the body text and the notification
 * id. The tap intent carries slug, action and the id as a string to SplashActivity in a fresh
 * task. Offsets keep the two kinds apart: meeting 7 gets id 400007 and agenda item 7 gets 500007.
 */
package pl.elnobex.mkonferencja.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.conference.DateFormats
import app.model.Meeting
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.SplashActivity
import pl.elnobex.mkonferencja.manager.PushMessagingService
import pl.mkonferencja.mowievents.R

/**
 * Posts a local reminder set with AlarmManager: "type" meeting (15 minutes before an accepted
 * meeting, set by MeetingsFragment) or agenda (an agenda item, set by NotificationHelper). Tapped,
 * it opens the meeting or the agenda item through SplashActivity, as a push would.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val slug = intent.getStringExtra("slug")
        val meeting = intent.getSerializableExtra("meeting") as? Meeting
        val action: String
        val id: Int
        val body: String?
        val notificationId: Int
        // Any other "type", including none at all, is treated as an agenda reminder.
        if (intent.getStringExtra("type") == "meeting") {
            action = "meeting.meeting.VIEW"
            id = intent.getIntExtra("meetingId", 0)
            notificationId = 400000 + id
            body = meeting?.let {
                // The meeting's start is formatted in the app config's zone, or UTC when there is
                // none; with no meeting extra the body is null.
                val zone = MKApp.instance.appConfig?.timezone ?: "UTC"
                DateFormats.formatTimestamp(zone, it.start, DateFormats.dateTimeFormat)
            }
        } else {
            action = "agenda.VIEW"
            id = intent.getIntExtra("agendaItemId", 0)
            notificationId = 500000 + id
            body = intent.getStringExtra("message")
        }

        val open = Intent(context, SplashActivity::class.java)
        open.putExtra("slug", slug)
        open.putExtra("action", action)
        open.putExtra("id", "$id")
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The notification id is the request code, so each reminder keeps its own PendingIntent;
        // FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE keeps its extras fixed.
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, open, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // The "general" channel must exist before posting on Android 8 and later, so it is created
        // on every alarm.
        PushMessagingService.createChannel(context, "general", context.getString(R.string.channel_general))
        val notification = NotificationCompat.Builder(context, "general")
            .setSmallIcon(R.drawable.ic_push_icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(notificationId, notification)
    }
}
