/*
 * Keeps the AlarmManager reminders for agenda items in step with the stored agenda. show first
 * cancels the alarm of every stored item, then sets new ones for the items still far enough ahead.
 * Cancelling and scheduling build the same component intent and request code, so a later call
 * finds and replaces the earlier alarm.
 */
package app.screens

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.conference.DateFormats
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.receiver.AlarmReceiver

/**
 * Local reminders for agenda items, 15 minutes before an item starts. Type 0 schedules them for
 * every item, type 1 for the favourite items only. Each item holds one alarm with the request code
 * 500000 + item id (meetings use 400000 + meeting id).
 */
object NotificationHelper {
    private const val REQUEST_BASE = 500000
    /**
     * In seconds, matching the agenda start times: 900.
     */
    private const val REMIND_BEFORE = 60 * 15

    @JvmStatic
    fun cancelNotifications(context: Context?) {
        if (context == null) return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager? ?: return
        val c = MKApp.instance.database.readableDatabase.rawQuery("SELECT id FROM AgendaItems", null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            // FLAG_NO_CREATE returns null when no alarm was set for this id. The intent carries no
            // extras, which PendingIntent matching ignores, so it still matches the scheduled one.
            val pendingIntent = PendingIntent.getBroadcast(
                context, REQUEST_BASE + c.getInt(0), Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
            c.moveToNext()
        }
        c.close()
    }

    @JvmStatic
    fun scheduleNotifications(context: Context, type: Int, timeZoneId: String?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager? ?: return
        val now = System.currentTimeMillis() / 1000
        // With type 1 only rows joined to a favourite pass; any other type keeps every item.
        val favoritesOnly = if (type == 1) " AND AF.id IS NOT NULL" else ""
        val c = MKApp.instance.database.readableDatabase.rawQuery(
            "SELECT AI.id, AI.title, AI.start FROM AgendaItems AS AI " +
                    "LEFT JOIN AgendaFavorites AS AF ON AF.idAgendaItem = AI.id " +
                    "WHERE AI.start > ?" + favoritesOnly,
            arrayOf((now + REMIND_BEFORE).toString())
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            val id = c.getInt(0)
            val start = c.getLong(2)
            val intent = Intent(context, AlarmReceiver::class.java)
            intent.putExtra("type", "agenda")
            intent.putExtra("agendaItemId", id)
            intent.putExtra("slug", MKApp.instance.config.conferenceId)
            intent.putExtra("title", c.getString(1))
            intent.putExtra("message", DateFormats.formatTimestamp(timeZoneId, start.toInt(), DateFormats.dateTimeFormat))
            // An item matched by several favourite rows comes back more than once, but the same
            // request code with FLAG_UPDATE_CURRENT leaves a single alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context, REQUEST_BASE + id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Rings 900 s before the start, converted to milliseconds: start 10000 rings at
            // 9100000.
            alarmManager.set(AlarmManager.RTC_WAKEUP, (start - REMIND_BEFORE) * 1000L, pendingIntent)
            c.moveToNext()
        }
        c.close()
    }

    /**
     * Replaces the scheduled reminders, after the favourites changed.
     */
    @JvmStatic
    fun show(context: Context, type: Int, timeZoneId: String?) {
        cancelNotifications(context)
        scheduleNotifications(context, type, timeZoneId)
    }
}
