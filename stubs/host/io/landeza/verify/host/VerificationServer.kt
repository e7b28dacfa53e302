// Stand-in for the verification server, which these machines cannot reach: HTTP and WebSocket on a
// free localhost port (OkHttp's MockWebServer), started by the example and the tests. It takes the
// connection statuses, registers sockets by requestID and sends them result events, answers deep-link
// requests with a transaction payload, and serves a plain page for the payload's URL.
package io.landeza.verify.host

import android.util.Base64
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class VerificationServer : Dispatcher() {

    private val server = MockWebServer().also { it.dispatcher = this; it.start() }

    /** Each status the SDK sent, as "requestID:status". */
    val statuses = CopyOnWriteArrayList<String>()

    /** Each deep-link request the SDK sent, as its JSON body. */
    val deeplinkRequests = CopyOnWriteArrayList<JSONObject>()

    private val sockets = ConcurrentHashMap<String, WebSocket>()
    private val registered = ConcurrentHashMap<String, CountDownLatch>()

    fun url(path: String) = server.url(path).toString()

    val socketUrl get() = url("/socket").replaceFirst("http://", "ws://")

    /** The transaction for requestID: its socket and the page to load. */
    fun data(requestID: String) = JSONObject()
        .put("socket", JSONObject().put("url", socketUrl).put("requestID", requestID))
        .put("url", url("/page/$requestID"))

    /** A plain push payload. */
    fun payload(requestID: String) = JSONObject()
        .put("isEncrypted", false).put("id", "qv_auth").put("version", 1).put("data", data(requestID)).toString()

    /** An encrypted push payload: its data sealed with AES-GCM under the Base64 key. */
    fun encryptedPayload(requestID: String, key: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"), GCMParameterSpec(128, iv))
        val sealed = iv + cipher.doFinal(data(requestID).toString().toByteArray())
        return JSONObject().put("isEncrypted", true).put("id", "qv_auth").put("version", 1)
            .put("data", Base64.encodeToString(sealed, Base64.NO_WRAP)).toString()
    }

    /** Waits until a socket registered requestID. */
    fun awaitRegistration(requestID: String, seconds: Long = 10): Boolean =
        registered.getOrPut(requestID) { CountDownLatch(1) }.await(seconds, TimeUnit.SECONDS)

    /** Sends the result event to the socket registered for requestID. */
    fun sendResult(requestID: String, reqId: String, authReqId: String) {
        sockets.getValue(requestID).send(
            JSONObject().put("event", "result").put("reqId", reqId).put("authReqId", authReqId).toString()
        )
    }

    /** Sends a new transaction's payload to the socket registered for requestID. */
    fun sendTransactionRequest(requestID: String, payload: String) {
        sockets.getValue(requestID).send(JSONObject().put("event", "transactionRequest").put("payload", payload).toString())
    }

    fun stop() {
        sockets.values.forEach { it.close(1001, null) }
        runCatching { server.shutdown() }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path ?: "/"
        return when {
            path == "/socket" && request.getHeader("Upgrade") == "websocket" ->
                MockResponse().withWebSocketUpgrade(SocketListener())
            path == "/socket" && request.method == "POST" -> {
                val body = JSONObject(request.body.readUtf8())
                statuses.add("${body.optString("requestID")}:${body.getString("status")}")
                MockResponse().setBody("{}")
            }
            path == "/deeplink" && request.method == "POST" -> {
                val body = JSONObject(request.body.readUtf8())
                deeplinkRequests.add(body)
                MockResponse().setBody(JSONObject().put("payload", payload(body.getString("id"))).toString())
            }
            path.startsWith("/page/") -> MockResponse().setBody("<html><body>Verification</body></html>")
            path == "/sekura" -> MockResponse().setResponseCode(302).setHeader("Location", url("/sekura/session"))
            path == "/sekura/session" -> MockResponse().setBody("session-ok")
            else -> MockResponse().setResponseCode(404)
        }
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = JSONObject(text)
            if (message.optString("event") == "register") {
                val requestID = message.getString("requestID")
                sockets[requestID] = webSocket
                registered.getOrPut(requestID) { CountDownLatch(1) }.countDown()
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) = Unit
    }
}
