/*
 * JNA callback that the native side invokes with the caller's data and a poll result byte.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(
        `data`: Long,
        `pollResult`: Byte,
    )
}
