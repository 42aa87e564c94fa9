/*
 * Handles the feedback screen's clicks, chosen by the index given at construction. Index 0 checks
 * the address and sends the feedback through the owning fragment's settings. Index 1 empties the
 * second field. Any other index does nothing.
 */
package app.screens

import android.view.View
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

internal class FeedbackClickListener(index: Int, owner: FeedbackFragment) :
    View.OnClickListener {
    private val index: Int = index
    private val owner: FeedbackFragment = owner

    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                val email = AppUtils.getText(owner.content?.secondEditText)
                // An empty address is accepted, so feedback can be sent without one; only a
                // non-empty address that fails the check is rejected.
                if (AppUtils.isEmpty(email) || AppUtils.isValidEmail(email)) {
                    val feedback = AppUtils.getText(owner.content?.firstEditText)

                    val fragment = owner

                    AppUtils.hideKeyboard(fragment)
                    fragment.showProgress(fragment.getString(R.string.sending))
                    fragment.appSettings.sendFeedback(
                        feedback, email, FeedbackCallback(fragment) as ResultCallback<JSONObject>
                    )
                } else {
                    // The error is shown only while the fragment is attached to an activity.
                    owner.activity?.let {
                        AppUtils.showMessage(it, owner.getString(R.string.error_invalid_email))
                    }
                }
            }

            1 -> {
                owner.content?.secondEditText?.setText("")
            }
        }
    }
}
