/*
 * When invoked with any throwable, logs the call's request URL and cancels the OkHttp call,
 * ignoring errors from cancelling.
 */
package app.ui.util

import app.utils.log
import okhttp3.Call
import java.io.IOException

class CallCancelAction(private val call: Call, e : IOException) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        "CANCELLED ${call.request().url}".log()
        // errors thrown while cancelling are ignored
        runCatching { call.cancel() }
    }
}
