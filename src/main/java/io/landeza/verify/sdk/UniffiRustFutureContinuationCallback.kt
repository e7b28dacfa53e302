/*
 * The JNA callback type passed to the rust_future_poll functions.
 */
package io.landeza.verify.sdk

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(data: Long, pollResult: Byte)
}
