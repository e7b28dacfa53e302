package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * The transaction a payload carries: the server socket to register with and the page to load.
 */
data class Data(
    val socket: Socket,
    val url: String
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        // socket and url are non-null, so JSON without them does not give a Data.
        fun fromJson(json: String) = klaxon.parse<Data>(json)
    }
}

/**
 * The server's WebSocket URL and the transaction's request id on it.
 */
data class Socket(
    val url: String,
    val requestID: String
)
