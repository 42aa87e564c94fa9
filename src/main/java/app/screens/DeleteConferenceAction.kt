/*
 * Shows a deleting progress indicator, then asks the chat fragment's repository to delete the
 * message with a DeleteCallback.
 */
package app.screens

import app.core.chat.ChatMessage
import pl.mkonferencja.mowievents.R

class DeleteConferenceAction(private val fragment: ChatFragment, private val message: ChatMessage) : () -> Unit{

    override operator fun invoke(){
        fragment.showProgress(R.string.deleting)
        fragment.repository?.deleteMessage(message, DeleteCallback(fragment, message))
    }

}
