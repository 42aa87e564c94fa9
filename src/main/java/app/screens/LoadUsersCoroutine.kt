/*
 * Fills a partner's detail screen with two people lists: the partner's own linked user, and the
 * users whose ids are listed in its relatedUsers JSON array. Database reads run on the IO
 * dispatcher, then the binding work resumes on the caller's dispatcher. Each list and its heading
 * is made visible only when it has entries, and tapping a row opens that person's profile through
 * openProfile.
 */
package app.screens

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.core.app.ActivityOptionsCompat
import app.adapters.ParticipantAdapter
import app.conference.ConferenceDatabase
import app.model.Participant as MeetingSlot
import app.model.Partner
import app.ui.binding.CustomListBinding
import app.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.ProfileActivity

suspend fun PartnerDetailFragment.loadUsers(partner: Partner?) {
    try {
        val conferenceDatabase = MKApp.instance!!.database
        // An empty or missing relatedUsers string gives an empty array, which skips the id query.
        // Malformed text throws JSONException, which is caught at the end, so neither list is
        // shown. A null partner throws here and is not caught.
        val participantIds = if (AppUtils.hasText(partner!!.relatedUsers)) JSONArray(partner.relatedUsers) else JSONArray()
        val partnerParticipants = ArrayList<MeetingSlot>()
        var participants: ArrayList<MeetingSlot>? = null

        withContext(Dispatchers.IO) {
            participants = if (participantIds.length() > 0) {
                conferenceDatabase.loadParticipantsByIds(participantIds, 0)
            } else {
                ArrayList()
            }

            // Only a positive user id is looked up; a participant the database cannot find is left
            // out, which leaves the first list empty.
            if (partner.user > 0) {
                ConferenceDatabase.getParticipant(requireContext(), partner.user)?.let { participant ->
                    partnerParticipants.add(participant)
                }
            }
        }

        val binding = content as CustomListBinding?

        if (partnerParticipants.size > 0) {
            val speakersAdapter = ParticipantAdapter(requireContext(), partnerParticipants)
            speakersAdapter.selectable = false

            binding?.textView2?.visibility = View.VISIBLE
            binding?.customList1?.visibility = View.VISIBLE
            binding?.customList1?.adapter = speakersAdapter
            binding?.customList1?.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                openProfile(view, speakersAdapter.items[position])
            }
        }

        // Copied to a local val because participants is a var assigned inside the lambda, so it
        // cannot be smart-cast to non-null.
        val loadedParticipants = participants
        if (loadedParticipants != null && loadedParticipants.size > 0) {
            val participantsAdapter = ParticipantAdapter(requireContext(), loadedParticipants)
            participantsAdapter.selectable = false

            binding?.textView3?.visibility = View.VISIBLE
            binding?.customList2?.visibility = View.VISIBLE
            binding?.customList2?.adapter = participantsAdapter
            binding?.customList2?.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                openProfile(view, participantsAdapter.items[position])
            }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

private fun PartnerDetailFragment.openProfile(view: View, participant: MeetingSlot) {
    // The tapped row's imageViewSpeaker view is the shared element, under the transition name
    // gallery; requireActivity throws if the fragment is detached.
    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view.findViewById(R.id.imageViewSpeaker), "gallery")
    val bundle = options.toBundle()

    activity?.let { activity ->
        val i = Intent(activity, ProfileActivity::class.java)
        i.putExtra("object", participant)
        startActivity(i, bundle)
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }
}
