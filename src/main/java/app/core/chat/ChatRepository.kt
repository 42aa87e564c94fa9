package app.core.chat

import app.lifecycle.scope.q

class ChatRepository  {

    /**
     * A var, so callers holding the previous instance keep the old one.
     */
    var rooms = q<ChatData>()

}
