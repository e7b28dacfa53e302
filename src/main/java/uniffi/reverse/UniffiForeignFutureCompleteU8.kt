/*
 * Native callback that delivers an unsigned 8-bit result struct with callback data.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteU8 : Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructU8.UniffiByValue,)
}
