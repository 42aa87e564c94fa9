/*
 * Resumes a suspended coroutine from an OkHttp Callback: a response resumes it with the Response,
 * and a failure resumes it with an exception unless it is already cancelled.
 */
package app.ui.util

import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FutureCallback(private val continuation: CancellableContinuation<Response>, private val call: Call, private val exception: IOException?) : Callback {
    override fun onResponse(call: Call, response: Response) = continuation.resume(response)
    override fun onFailure(call: Call, e: IOException) =
        when {
            continuation.isCancelled -> {
                // already cancelled, nothing to resume
            }
            else -> {
                // A supplied exception is thrown instead, with the network failure attached as its
                // cause.
                exception?.initCause(e)
                continuation.resumeWithException(exception ?: e)
            }
        }
}
