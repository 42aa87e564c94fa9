/*
 * Hosts ParticipantsFragment in one of three modes chosen by the ids and filtered extras, and
 * returns a tapped participant to the caller. With ids and filtered, the list is limited and
 * selectable. With ids alone, the title becomes the likes string and no selection listener is set.
 * Without ids, the list is selectable. A selection puts the participant in the participant extra,
 * sets RESULT_OK and finishes.
 */
package pl.elnobex.mkonferencja.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import app.base.BaseActivity
import app.network.auth.UserApi
import app.screens.ParticipantsFragment

import pl.mkonferencja.mowievents.R

class ParticipantsActivity : BaseActivity() {

    /**
     * Kept so that selectParticipant can read the participants this fragment currently holds.
     */
    private var participantsFragment: ParticipantsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_participants)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val ids = intent.getStringExtra("ids")
        val filtered = intent.getBooleanExtra("filtered", false)
        if (ids != null && filtered) {
            participantsFragment = ParticipantsFragment().apply {
                this.ids = ids
                this.filtered = true
                // The listener captures this activity, so a tap's position is resolved against
                // this fragment's list.
                this.listener = { position -> selectParticipant(this@ParticipantsActivity, position) }
            }
        } else if (ids != null) {
            setTitle(getString(R.string.likes))
            participantsFragment = ParticipantsFragment().apply {
                this.ids = ids
            }
        } else {
            participantsFragment = ParticipantsFragment().apply {
                this.listener = { position -> selectParticipant(this@ParticipantsActivity, position) }
            }
        }
        showFragment(participantsFragment)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_from_left_to_center, R.anim.slide_from_center_to_right)
    }

    /**
     * The up arrow finishes the activity, so it gets the same slide-out transition.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun selectParticipant(activity: ParticipantsActivity, position: Int) {
            // An out-of-range position or a missing list gives null, and nothing happens.
            val participant = activity.participantsFragment?.participants?.getOrNull(position)
            participant?.let {
                val currentUser = UserApi(activity.applicationContext).loadCurrentUser()
                // Tapping your own entry keeps the screen open; when no user is loaded, any
                // participant is returned.
                if (currentUser == null || currentUser.id != participant.id) {
                    val intent = Intent()
                    intent.putExtra("participant", participant)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }

}
