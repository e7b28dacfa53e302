/*
 * Adapts iProov's four outcomes to one suspended call. Success, failure, cancel and error all go
 * through finish. finish detaches the listener and, on the main dispatcher, resumes the
 * continuation with IProovResponse JSON that includes the device info. Resuming happens only while
 * the continuation is active, so a second outcome or a cancelled caller is ignored.
 */
package io.landeza.verify.sdk.handlers

import com.iproov.sdk.IProovCallbackLauncher
import io.landeza.verify.sdk.model.IProovResponse
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Turns the iProov session's outcome into the page's IProovResponse JSON; only the first outcome
 * resumes the call, and the listener is then detached.
 */
internal class IProovListener(
    private val launcher: IProovCallbackLauncher,
    private val continuation: CancellableContinuation<String>,
    private val handler: IProovHandler
) : IProovCallbackLauncher.Listener {

    /**
     * The token is not passed on; success carries an empty error.
     */
    override fun onSuccess(token: String) = finish(true, "Success", "")

    override fun onFailure(reason: String) = finish(false, "Failed", reason)

    override fun onCanceled() = finish(false, "Canceled", "Canceled")

    override fun onError(message: String) = finish(false, "Error", message)

    private fun finish(success: Boolean, message: String, error: String) {
        // Detaching first stops further outcomes from reaching this listener.
        launcher.setListener(null)
        CoroutineScope(Dispatchers.Main).launch {
            // Resuming twice would throw, hence the check.
            if (continuation.isActive) {
                continuation.resume(IProovResponse(success, message, handler.getDeviceInfo(), error).toJson())
            }
        }
    }
}
