/*
 * A one-argument function object that posts a wall entry for a chat room. An empty message shows a
 * fill-all-data notice anchored to the tools layout and stops. Otherwise a sending progress
 * appears and viewModel.reportEntry is called, with ReportWallCallback receiving the result.
 */
package app.screens

import app.model.ChatRoom
import app.utils.AppUtils
import kotlin.jvm.internal.Lambda
import pl.mkonferencja.mowievents.R

internal class SendMessageAction(
        private val fragment: WallFragment,
        private val chat: ChatRoom
) : Lambda<Unit>(1), Function1<String, Unit> {

    override operator fun invoke(message: String) {
        if (message.isEmpty()) {
            AppUtils.showMessage(
                    fragment,
                    fragment.getString(R.string.fill_all_data),
                    anchorView = fragment.content?.toolsLayout
            )
            return
        }
        fragment.showProgress(R.string.sending)
        // With no viewModel, nothing is sent after the progress is shown.
        fragment.viewModel?.reportEntry(
                chat,
                message,
                0,
                ReportWallCallback(fragment)
        )
    }
}
