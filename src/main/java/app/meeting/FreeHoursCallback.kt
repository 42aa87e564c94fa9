/*
 * Handles the available-terms response for MeetingActivity. Each term's start is appended to the
 * activity's freeHours list, and the first term's length becomes slotDuration. Starts already
 * taken by locally stored meetings with status 1 are then removed, and loading is hidden. On
 * error, loading is hidden and a connection message is shown when the code is 0, otherwise a
 * generic one.
 */
package app.meeting

import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.model.Meeting
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.meeting.MeetingActivity

class FreeHoursCallback(private val activity: MeetingActivity) : ResultCallback<Any?> {

    override fun onSuccess(result: Any?) {
        val jsonObject = result as JSONObject?
        val times = jsonObject?.optJSONArray("availableTerms")
        times?.let {
            for (i in 0 until it.length()) {
                val time = it.optJSONObject(i)
                val from = time.optInt("from")
                val to = time.optInt("to")
                // Only the first term sets slotDuration, so from 36000 to 37800 gives 1800, and
                // the lengths of later terms are ignored.
                if (i == 0)
                    activity.slotDuration = to - from
                activity.freeHours.add(from)
            }
        }
        checkMeetings()
        activity.hideLoading()
    }

    override fun onError(error: ApiClient.ApiResponse) {
        activity.hideLoading()
        if (error.code == 0)
            AppUtils.showError(activity, activity.getString(R.string.error_connection))
         else
            AppUtils.showError(activity, activity.getString(R.string.error))
    }

    private fun checkMeetings() {

        val meetingDb = MKApp.instance!!.meetingApi.database
        val cursor = meetingDb.readableDatabase.rawQuery("SELECT * FROM Meeting WHERE meetingStatus = 1", null)
        cursor.moveToFirst()
        val meetings = ArrayList<Meeting>()
        while (!cursor.isAfterLast) {
            meetings.add(meetingDb.readMeeting(cursor))
            cursor.moveToNext()
        }
        cursor.close()

        val meetingHours = ArrayList<Int>()
        meetings.forEach { m ->
            activity.freeHours.forEach { t ->
                if (m.start == t)
                    meetingHours.add(t)
            }
        }
        // Removal is by value, so every copy of a matched start leaves freeHours.
        activity.freeHours.removeAll(meetingHours)
    }
}
