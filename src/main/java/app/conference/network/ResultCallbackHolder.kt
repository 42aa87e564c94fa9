package app.conference.network

import app.conference.ApiClient
import app.network.auth.ResultCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Hands a request's outcome to the callback it holds, on the main thread: the parsed body on
 * success, the status and body as an error otherwise, code 0 when no answer came.
 */
class ResultCallbackHolder(
    private val client: ApiClient,
    private val callback: ResultCallback<JSONObject>
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val json = client.readJson(response)
        if (response.isSuccessful) {
            client.deliverSuccess(callback, json)
        } else {
            client.deliverResult(callback, client.parseResponse(response, json))
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        client.notifyFailure(callback)
    }
}
