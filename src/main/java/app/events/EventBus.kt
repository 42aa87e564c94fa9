package app.events

import androidx.lifecycle.MutableLiveData

/**
 * App-wide events as LiveData. refreshEvent set to true asks the agenda to reload from the
 * database; the agenda sets it back to false once handled.
 */
object EventBus {
    private val refresh = MutableLiveData<Boolean>()

    @JvmStatic
    fun refreshEvent(): MutableLiveData<Boolean> = refresh
}
