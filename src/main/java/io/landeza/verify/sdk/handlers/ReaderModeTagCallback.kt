/*
 * Reader mode callback that passes a discovered tag to the waiting continuation; once that
 * continuation is no longer active, later tags are ignored.
 */
package io.landeza.verify.sdk.handlers

import android.nfc.NfcAdapter
import android.nfc.Tag
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ReaderModeTagCallback(private val continuation: CancellableContinuation<Tag?> ): NfcAdapter.ReaderCallback {
    override fun onTagDiscovered(tag: Tag?) {
        if( continuation.isActive)
            continuation.resume(tag)
    }

}
