/*
 * Binds a list of meetings to RecyclerView rows, each showing the other participant, the place,
 * the duration, the time range and a coloured status badge. setItems runs once from the
 * constructor: it loads the current user from the user API and attaches a participant looked up in
 * ConferenceDatabase to each meeting. onBindViewHolder then reads only that cached participant and
 * restyles the row. MeetingHolder finds its views once, gives the place text the configured accent
 * colour and forwards card taps to the OnItemClickListener as adapter positions.
 */
package app.schedule.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.conference.AppConfig
import app.conference.ConferenceDatabase
import app.conference.DateFormats
import app.conference.ImageLoader
import app.conference.timeZone
import app.model.Meeting
import app.network.auth.UserApi
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

/**
 * items is public and mutable; assigning it directly bypasses setItems, so those meetings keep
 * whatever participant they already carry.
 */
class MeetingAdapter(
    context: Context,
    private val userManager: UserApi,
    private val configManager: AppConfig,
    var items: ArrayList<Meeting>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Extra bottom space given to the last item
    private val bottomMarginPx =
        context.resources.getDimensionPixelSize(R.dimen.button_height) * 2

    /**
     * The constructor list goes through setItems so each meeting has its participant resolved
     * before the first bind; the lookup is given the application context.
     */
    init {
        setItems(context.applicationContext, items)
    }

    override fun getItemCount(): Int = items.size

    /**
     * A null context makes the call do nothing and leaves the old list in place, while a null list
     * becomes an empty one. The current user is loaded once per call rather than once per meeting.
     */
    fun setItems(context: Context?, items: ArrayList<Meeting>?) {
        context?.let {
            val currentUser = userManager.loadCurrentUser()
            this.items = items ?: arrayListOf()
            // Each meeting shows the other side: the guest when the current user hosts it
            for (meeting in this.items) {
                // For example, if the current user's id is 7 and a meeting has createdBy 7 and
                // invited 12, participant 12 is looked up. If no user is loaded, the creator is
                // chosen.
                meeting.participant = ConferenceDatabase.getParticipant(
                    it,
                    if (currentUser != null && currentUser.id == meeting.createdBy)
                        meeting.invited
                    else
                        meeting.createdBy
                )
            }
        }
    }

    /**
     * Rows are recycled, so each conditional style below (strike-through, alpha, image tint,
     * bottom margin) also gets an explicit value in its other branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MeetingHolder
        val meeting = items[position]

        // Inactive meetings are struck through and drawn at half opacity; the status switch can
        // add the same look, with status 3 adding both and status 4 only the dimming.
        if (meeting.isInactive()) {
            mHolder.hoursView.paintFlags = mHolder.hoursView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            mHolder.container.alpha = 0.5f
        } else {
            mHolder.hoursView.paintFlags = mHolder.hoursView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            mHolder.container.alpha = 1f
        }

        val participant = meeting.participant

        // Called even when there is no participant, passing a null photo with ic_no_avatar as the
        // placeholder argument.
        ImageLoader.loadImage(mHolder.speakerImage, participant?.photo, R.drawable.ic_no_avatar)

        if (participant != null) {
            // A full name is shown when a first name is present, otherwise the nick; firstName
            // "Ann" and lastName "Lee" give "Ann Lee".
            val name = if (AppUtils.hasText(participant.firstName))
                participant.firstName + " " + participant.lastName
            else
                participant.nick
            mHolder.nameView.text = name
            mHolder.descriptionView.text = participant.subtitle
            // A missing photo gives the avatar a light-grey tint; when a photo exists, any tint
            // left from a recycled row is cleared.
            if (TextUtils.isEmpty(participant.photo)) {
                mHolder.speakerImage.setColorFilter(Color.LTGRAY)
            } else {
                mHolder.speakerImage.clearColorFilter()
            }
        } else {
            mHolder.nameView.text = "-"
            mHolder.descriptionView.text = null
            mHolder.speakerImage.setColorFilter(Color.LTGRAY)
        }

        mHolder.placeView.text = if (meeting.place != null) meeting.place!!.name else ""
        // Integer division by 60, so a difference of 2700 and one of 2730 both show "45 min.".
        mHolder.minutesView.text =
            "${(meeting.end - meeting.start) / 60} min."
        // Both ends are formatted with DateFormats.timeFormat in the zone given by timeZone(),
        // then joined as "start - end".
        mHolder.hoursView.text =
            DateFormats.formatTimestampWithZone(
                timeZone().id,
                meeting.start,
                DateFormats.timeFormat,
                true
            ) +
                " - " +
                DateFormats.formatTimestampWithZone(
                    timeZone().id,
                    meeting.end,
                    DateFormats.timeFormat,
                    true
                )

        // Each branch tints the badge and also sets lineFrame, replacing the accent colour the
        // holder gave it. Status 1 is green, 3 red and 4 grey; any other value is treated as
        // pending. SRC_ATOP paints the colour only where the badge drawable is opaque, so the
        // badge keeps its shape.
        when (meeting.meetingStatus) {
            1 -> {
                mHolder.statusView.setText(R.string.meeting_accept)
                mHolder.statusView.background.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(mHolder.container.context, R.color.green),
                    PorterDuff.Mode.SRC_ATOP
                )
                mHolder.lineFrame
                    .setBackgroundColor(ContextCompat.getColor(mHolder.container.context, R.color.green))
            }

            4 -> {
                mHolder.container.alpha = 0.5f
                mHolder.statusView.setText(R.string.meeting_canceled)
                mHolder.statusView.background.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(mHolder.container.context, R.color.DarkGray),
                    PorterDuff.Mode.SRC_ATOP
                )
                mHolder.lineFrame
                    .setBackgroundColor(ContextCompat.getColor(mHolder.container.context, R.color.DarkGray))
            }

            3 -> {
                mHolder.statusView.setText(R.string.meeting_reject)
                mHolder.statusView.background.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(mHolder.container.context, R.color.red),
                    PorterDuff.Mode.SRC_ATOP
                )
                mHolder.lineFrame
                    .setBackgroundColor(ContextCompat.getColor(mHolder.container.context, R.color.red))
                mHolder.hoursView.paintFlags =
                    mHolder.hoursView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                mHolder.container.alpha = 0.5f
            }

            else -> {
                // The user is reloaded here on each bind. If awaitsFrom is someone other than the
                // current user, the badge reads awaiting in blue; if it names the current user, it
                // reads to accept in yellow.
                if (meeting.awaitsFrom != userManager.loadCurrentUser()?.id) {
                    mHolder.statusView.setText(R.string.meeting_awaiting)
                    mHolder.statusView.background.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(mHolder.container.context, R.color.blue),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    mHolder.lineFrame
                        .setBackgroundColor(ContextCompat.getColor(mHolder.container.context, R.color.blue))
                } else {
                    mHolder.statusView.setText(R.string.meeting_to_accept)
                    mHolder.statusView.background.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(mHolder.container.context, R.color.yellow),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    mHolder.lineFrame
                        .setBackgroundColor(ContextCompat.getColor(mHolder.container.context, R.color.yellow))
                }
            }
        }

        // Held views are reused across positions, so a holder that last showed the final row must
        // have its margin reset to 0 when it binds an earlier one; reassigning layoutParams
        // applies the change.
        val params = mHolder.container.layoutParams as RecyclerView.LayoutParams
        if (position == items.size - 1) {
            params.bottomMargin = bottomMarginPx
        } else {
            params.bottomMargin = 0
        }
        mHolder.container.layoutParams = params
    }

    /**
     * Every holder gets the same config and listener. Inflating with attachToRoot false leaves
     * attaching the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MeetingHolder(
            configManager,
            LayoutInflater.from(parent.context).inflate(R.layout.item_meeting, parent, false),
            listener
        )


    /**
     * Receives the adapter position of the tapped card rather than the meeting itself, so the
     * receiver has to index items.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Both the cardView field and the click target resolve R.id.cardViewMeeting.
     */
    class MeetingHolder(
        configManager: AppConfig,
        val container: View,
        val onItemClickListener: OnItemClickListener
    ) : RecyclerView.ViewHolder(container) {

        val cardView: View = container.findViewById(R.id.cardViewMeeting)
        val speakerImage: ImageView = container.findViewById(R.id.imageViewSpeaker)
        val nameView: TextView = container.findViewById(R.id.textViewName)
        val descriptionView: TextView = container.findViewById(R.id.textViewDescription)
        val placeView: TextView = container.findViewById(R.id.textViewPlace)
        val statusView: TextView = container.findViewById(R.id.textViewMeetingStatus)
        val hoursView: TextView = container.findViewById(R.id.textViewHours)
        val minutesView: TextView = container.findViewById(R.id.textViewMinutes)
        val lineFrame: FrameLayout = container.findViewById(R.id.frameLine)

        /**
         * The position is read when the tap happens, so it matches the current row; taps while
         * adapterPosition reports NO_POSITION are dropped.
         */
        init {
            container.findViewById<View>(R.id.cardViewMeeting).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION)
                    return@setOnClickListener
                onItemClickListener.onItemClick(adapterPosition)
            }
            // onBindViewHolder recolours lineFrame on every bind, so only placeView keeps this
            // accent colour afterwards.
            placeView.setTextColor(configManager.accentColor)
            lineFrame.setBackgroundColor(configManager.accentColor)
        }

    }
}
