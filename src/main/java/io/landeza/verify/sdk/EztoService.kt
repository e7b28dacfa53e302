package io.landeza.verify.sdk

import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.model.GetTokenModel

/**
 * The host app's listener: it answers the SDK's requests and receives its callbacks.
 */
interface EztoService {
    /** The push token the page asks for, or null when the host has none. */
    suspend fun onPushTokenRequest(): GetTokenModel?

    fun onResult(reqId: String, authReqId: String)

    /** Returns true when the host lets the flow go on without the denied permissions. */
    suspend fun onPermissionDenied(deniedPermissions: List<String>): Boolean

    /**
     * Failures are reported here; a failed deep link request arrives as InvalidDeeplink.
     */
    fun onError(error: ErrorCode)

    /**
     * Receives ByUser when the close dialog is confirmed.
     */
    fun onClosed(reason: CloseReason)

    /**
     * The deep link's answer arrives under the key "payload".
     */
    fun onTransactionRequest(payload: Map<String, String>)
}
