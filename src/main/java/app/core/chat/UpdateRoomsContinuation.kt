/*
 * A suspend callable that posts a rooms timestamp into the repository's LiveData; postValue
 * accepts calls from any thread.
 */
package app.core.chat

import kotlinx.coroutines.CoroutineScope

class UpdateRoomsContinuation(
    private val repository: ChatRepository,
    private val roomsTimestamp: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository.rooms.postValue(ChatData(roomsTimestamp))
    }
}
