/*
 * Binds hotel room-sharing invitations to item rows. Each invitation's status, its creator and
 * whether a hotel room is set become a status label and up to two action buttons. The owning
 * screen supplies the list, the signed-in user and both callbacks. A tap reports the row's current
 * position and the requested status through onStatusChange, and the request and reload are left to
 * that screen.
 */
package app.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conference.ImageLoader
import app.model.HotelMatch
import app.model.Participant
import app.model.User
import com.google.android.material.button.MaterialButton
import pl.mkonferencja.mowievents.R

/**
 * Room-sharing invitations of the user. Entry id -1 is the event's description text. Invitations
 * show the other participant and their status; while no room is assigned, the pending ones can be
 * accepted (1), declined (2) or cancelled (3), an accepted one cancelled (4), through [onStatusChange].
 */
class MatchingAdapter(
    private val user: User?,
    private val hotelRoom: String?,
    private var matchings: ArrayList<HotelMatch>,
    private val onStatusChange: (Int, Int) -> Unit,
    private val onAvatarClick: (View, Participant) -> Unit
) : RecyclerView.Adapter<MatchingAdapter.MatchingHolder>() {

    /**
     * Only swaps the list; the caller has to notify the adapter so the rows are bound again.
     */
    fun setItems(items: ArrayList<HotelMatch>) {
        matchings = items
    }

    override fun getItemCount(): Int = matchings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchingHolder =
        MatchingHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_matching, parent, false))

    override fun onBindViewHolder(holder: MatchingHolder, position: Int) {
        val match = matchings[position]
        val participant = match.participant
        // Description row: every invitation view is hidden and only the name line is used, for the
        // entry's text. An invitation without a participant is shown the same way.
        if (match.id == -1 || participant == null) {
            holder.avatar.visibility = View.GONE
            holder.status.visibility = View.GONE
            holder.date.visibility = View.GONE
            holder.buttons.visibility = View.GONE
            holder.name.text = match.name
            return
        }
        // A recycled holder may come from a description row, so each part hidden there is shown
        // again here.
        holder.avatar.visibility = View.VISIBLE
        holder.status.visibility = View.VISIBLE
        holder.date.visibility = View.VISIBLE
        holder.date.text = match.date
        // Falls back to the nick when the first name is null or empty.
        holder.name.text = if (participant.firstName.isNullOrEmpty()) participant.nick else "${participant.firstName} ${participant.lastName}"
        ImageLoader.loadImageNoFade(holder.avatar, participant.photo, R.drawable.ic_no_avatar)
        holder.avatar.setOnClickListener { onAvatarClick(it, participant) }

        // Without a signed-in user nothing counts as invited by me, so a pending entry reads as
        // waiting for the user's answer.
        val invitedByMe = user != null && match.createdBy == user.id
        holder.status.setText(
            when (match.status) {
                0 -> if (invitedByMe) R.string.meeting_awaiting else R.string.meeting_to_accept
                1 -> R.string.meeting_accept
                2 -> R.string.meeting_reject
                else -> R.string.meeting_canceled
            }
        )

        // 0 = no button, otherwise the status the button asks for
        var acceptStatus = 0
        var rejectStatus = 0
        // Once hotelRoom is set, no buttons are offered. Otherwise a pending invitation from
        // another participant gets accept 1 and decline 2, and one the user created gets only
        // cancel 3. An accepted one gets cancel 4, and declined or cancelled ones get none.
        if (hotelRoom == null) {
            when (match.status) {
                0 -> if (invitedByMe) rejectStatus = 3 else {
                    acceptStatus = 1
                    rejectStatus = 2
                }
                1 -> rejectStatus = 4
            }
        }
        holder.buttons.visibility = if (acceptStatus != 0 || rejectStatus != 0) View.VISIBLE else View.GONE
        holder.accept.visibility = if (acceptStatus != 0) View.VISIBLE else View.GONE
        holder.reject.visibility = if (rejectStatus != 0) View.VISIBLE else View.GONE
        // The reject button is labelled decline only for status 2; codes 3 and 4 both read as
        // cancel.
        holder.reject.setText(if (rejectStatus == 2) R.string.matching_decline else R.string.cancel)
        // Listeners are set on every bind, replacing those of the holder's previous entry. They
        // read the position at tap time, which is RecyclerView.NO_POSITION while the row is being
        // removed.
        holder.accept.setOnClickListener { onStatusChange(holder.bindingAdapterPosition, acceptStatus) }
        holder.reject.setOnClickListener { onStatusChange(holder.bindingAdapterPosition, rejectStatus) }
    }

    class MatchingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.imageViewMatchingAvatar)
        val name: TextView = view.findViewById(R.id.textViewMatchingName)
        val status: TextView = view.findViewById(R.id.textViewMatchingStatus)
        val date: TextView = view.findViewById(R.id.textViewMatchingDate)
        val buttons: View = view.findViewById(R.id.layoutMatchingButtons)
        val accept: MaterialButton = view.findViewById(R.id.buttonMatchingAccept)
        val reject: MaterialButton = view.findViewById(R.id.buttonMatchingReject)
    }
}
