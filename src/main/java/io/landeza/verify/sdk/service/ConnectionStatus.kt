package io.landeza.verify.sdk.service

/**
 * What the page tells the server about the transaction's connection.
 */
enum class ConnectionStatus {
    /**
     * The constant's name is sent as the status value, so renaming one changes what the server
     * receives.
     */
    Started, UserClosed
}
