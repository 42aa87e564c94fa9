/*
 * Exposes chat room updates as LiveData that observers watch.
 */
package app.core.chat

import androidx.lifecycle.MutableLiveData

class ChatRepository  {

    var rooms = MutableLiveData<ChatData>()

}
