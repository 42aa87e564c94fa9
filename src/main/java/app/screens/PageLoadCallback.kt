/*
 * Finishes a request started from a WallFragment by updating that fragment's composer. On success
 * it clears the editor, both attachment paths and the preview image, then reloads the data
 * scrolled to the top. On error it picks a message from the error body's text. Both paths
 * re-enable the buttons and editor, hide the progress bar and clear the fragment's sending flag.
 * Views are touched only while the fragment still has an activity.
 */
package app.screens

import android.view.View
import app.conference.ApiClient
import app.network.auth.ResultCallback
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.fragments.NavigationDrawerFragment

class PageLoadCallback(val fragment: WallFragment) : ResultCallback<JSONObject> {

    override fun onSuccess(result: JSONObject) {
        // Zeroed first, outside the activity check, so it is reset even when the fragment has
        // already been detached.
        NavigationDrawerFragment.lastUpdateTime = 0
        // Cleared before the attached check, so the flag is reset even if the UI can no longer be
        // updated.
        fragment.sending = false
        if (fragment.activity != null) {
            fragment.content?.boldButton?.visibility = View.VISIBLE
            fragment.content?.italicButton?.isEnabled = true
            fragment.content?.editor?.isEnabled = true
            fragment.content?.progressBar?.visibility = View.GONE
            fragment.content?.editor?.setText("")
            fragment.attachmentImagePath = null
            fragment.attachmentVideoPath = null
            fragment.content?.imageView?.setImageDrawable(null)
            // Set before loadData so that the reload started on the next line can see it.
            fragment.scrollToTop = true
            fragment.loadData()

            val userSettings = fragment.getUserSettings()
            // Only an explicit true shows the notice; missing settings or a null flag show
            // nothing.
            if (userSettings?.wallModerated == true) {
                AppUtils.showMessage(fragment, fragment.getString(R.string.alert_wall_is_moderated), anchorView = fragment.content?.toolsLayout)
            }
        }
    }

    /**
     * Unlike onSuccess, this leaves the editor text and attachments in place, so the user can
     * retry the same content.
     */
    override fun onError(error: ApiClient.ApiResponse) {
        if (fragment.activity != null) {
            fragment.content?.boldButton?.visibility = View.VISIBLE
            fragment.content?.italicButton?.isEnabled = true
            fragment.content?.editor?.isEnabled = true

            try {
                // A null body gives a null string, every contains check below fails, and the
                // connection error is shown.
                val stringError = error.body?.toString()
                // Checks run in order and the first match wins, so a body holding both "963" and
                // "1080" gets the upload message.
                when {
                    stringError?.contains("1014") == true -> {
                        // Falls back to an empty message when there are no user settings or the
                        // builder returns null.
                        AppUtils.showError(fragment, fragment.getUserSettings()?.buildCurfewMessage(fragment.activity, 1) ?: "",
                                anchorView = fragment.content?.toolsLayout)
                    }
                    stringError?.contains("963") == true -> {
                        val fileName = "videoFile"

                        // The video or photo message is chosen by whether the body text names the
                        // video file field.
                        if (stringError.contains(fileName)) {
                            AppUtils.showError(fragment, fragment.getString(R.string.error_upload_video), anchorView = fragment.content?.toolsLayout)
                        } else {
                            AppUtils.showError(fragment, fragment.getString(R.string.error_upload_photo), anchorView = fragment.content?.toolsLayout)
                        }
                    }
                    stringError?.contains("1080") == true -> {
                        AppUtils.showError(fragment, fragment.getString(R.string.wall_message_blocked), anchorView = fragment.content?.toolsLayout)
                    }
                    else -> {
                        AppUtils.showError(fragment, fragment.getString(R.string.error_connection), anchorView = fragment.content?.toolsLayout)
                    }
                }
            } catch (e: Exception) {
            }

            fragment.content?.progressBar?.visibility = View.GONE
        }
        // Reset even when detached, so a later send is not blocked.
        fragment.sending = false
    }
}
