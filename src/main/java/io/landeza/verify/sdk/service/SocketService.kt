/*
 * Opens the transaction's WebSocket through the shared ApiService client and holds the caller
 * until it is open or has failed. register() starts the connection and waits on a one-shot latch.
 * onOpen sends the register message and records whether it was queued, and onFailure releases the
 * latch with connected still false. Later server messages reach onMessage, which passes result and
 * transactionRequest events to the EztoService listener.
 */
package io.landeza.verify.sdk.service

import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.model.UnEncryptedDataPayload
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The transaction's WebSocket: it registers the payload's requestID with the server and hands the
 * server's events to the listener.
 */
class SocketService(private val listener: EztoService, private val data: UnEncryptedDataPayload) :
    WebSocketListener() {

    /**
     * Count of one, so after the first open or failure any later wait returns at once.
     */
    private val opened = CountDownLatch(1)
    private var connected = false

    /** Connects and registers; false when the server cannot be reached within 10 seconds. */
    fun register(): Boolean {
        val socket = data.data.socket
        val request = try {
            Request.Builder().url(socket.url).build()
        } catch (e: IllegalArgumentException) {
            return false
        }
        ApiService.client.newWebSocket(request, this)
        // If neither callback runs within 10 seconds, the wait ends and connected is still false.
        opened.await(10, TimeUnit.SECONDS)
        return connected
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        connected = webSocket.send(
            JSONObject().put("event", "register").put("requestID", data.data.socket.requestID).toString()
        )
        opened.countDown()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val message = JSONObject(text)
        when (message.optString("event")) {
            "result" -> listener.onResult(message.getString("reqId"), message.getString("authReqId"))
            "transactionRequest" -> listener.onTransactionRequest(mapOf("payload" to message.getString("payload")))
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        opened.countDown()
    }
}
