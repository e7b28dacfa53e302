package io.landeza.verify.sdk.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * HTTP calls to the verification server and to the pages it names.
 */
object ApiService {

    /**
     * SocketService opens its WebSocket on this same client.
     */
    internal val client = OkHttpClient()

    private val json = "application/json".toMediaType()

    /**
     * POSTs `{"requestID", "status"}` to the socket's URL (its ws scheme read as http); with a null
     * url nothing is sent. A failure is only printed: the flow does not wait on it.
     */
    suspend fun sendConnectionStatus(connectionStatus: ConnectionStatus, url: String?, requestID: String?) {
        if (url == null) return
        val body = JSONObject().put("requestID", requestID).put("status", connectionStatus.name)
        try {
            post(httpUrl(url), body)
        } catch (e: IOException) {
            println("Connection status not sent: ${e.message}")
        }
    }

    /** Loads the URL, following redirects, and returns the body it answered. */
    suspend fun loadSekuraSessionUrl(url: String): String = withContext(Dispatchers.IO) {
        // execute() blocks, so the call runs on the IO dispatcher and the body is closed by use.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            response.body!!.string()
        }
    }

    /** POSTs the JSON body and returns the JSON the server answered. */
    internal suspend fun post(url: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).post(body.toString().toRequestBody(json)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            // An empty body is read as an empty JSON object, so a success with no content does not
            // throw.
            JSONObject(response.body!!.string().ifEmpty { "{}" })
        }
    }

    internal fun httpUrl(url: String) = url.replaceFirst(Regex("^ws(s?)://"), "http$1://")
}
