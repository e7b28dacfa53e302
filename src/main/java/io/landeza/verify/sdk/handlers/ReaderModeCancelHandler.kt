/*
 * Handles cancellation of a suspended NFC tag wait: it turns off reader mode on the handler's
 * adapter and resumes with null if the continuation is still waiting.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import android.nfc.Tag
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ReaderModeCancelHandler(private val handler: EztoPassHandler, private val activity: Activity, private val continuation: CancellableContinuation<Tag?>):
    (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        handler.nfcAdapter.disableReaderMode(activity)
        if( continuation.isActive)
            continuation.resume(null)
    }

}
