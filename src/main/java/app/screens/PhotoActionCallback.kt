/*
 * Finishes a like or unlike request for a wall entry. On success it re-enables the tapped view,
 * adjusts the like count from the liked flag and plays a scale animation that ends in
 * AnimationEndAction. On error it re-enables the view, has the wall adapter retry the entry and
 * shows a message.
 */
package app.screens

import android.view.View
import app.conference.ApiClient.ApiResponse
import app.model.ChatRoom
import app.network.auth.ResultCallback
import app.ui.binding.RichEditorBinding
import app.utils.AppUtils
import org.json.JSONObject
import pl.mkonferencja.mowievents.R

internal class PhotoActionCallback(
    fragment: WallFragment, view: View, model: ChatRoom
) : ResultCallback<JSONObject> {
    val fragment: WallFragment = fragment
    private val view: View = view

    val model: ChatRoom = model

    override fun onSuccess(data: JSONObject?) {
        // Both outcomes stop early once the fragment has left its activity, so the view and the
        // model stay unchanged.
        if (fragment.activity == null) {
            return
        }

        view.isEnabled = true
        // A like adds one to the count, otherwise one is removed, clamped at zero so the count
        // never goes negative.
        if (model.liked) {
            model.likesCount++
        } else {
            model.likesCount--
            if (model.likesCount < 0) {
                model.likesCount = 0
            }
        }

        AppUtils.animateScale(view, 1f, 1f, 200, onEnd = AnimationEndAction(this))
    }

    override fun onError(response: ApiResponse) {
        if (fragment.activity == null) {
            return
        }

        view.isEnabled = true
        AppUtils.animateScale(
            view, 1f, 1f, 200,
            onEnd = {
                fragment.wallAdapter?.retry(model)
            })

        var error = fragment.getString(R.string.error)
        when {
            // A code of 0 shows the connection error. Codes 1010 and 911 instead mark the entry
            // pending and retry it at once, without any message.
            response.code == 0 -> {
                error = fragment.getString(R.string.error_connection)
            }

            response.hasErrorCode(1010) || response.hasErrorCode(911) -> {
                model.isPending = true
                fragment.wallAdapter?.retry(model)
                return
            }
        }

        AppUtils.showMessage(
            fragment, error,
            anchorView = (fragment.content as RichEditorBinding?)?.toolsLayout
        )
    }
}
