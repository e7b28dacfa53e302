/*
 * Native callback that delivers an unsigned 64-bit result struct with callback data.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteU64 : Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructU64.UniffiByValue,)
}
