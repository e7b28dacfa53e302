/*
 * Native callback that delivers an unsigned 16-bit result struct with callback data.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteU16 : Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructU16.UniffiByValue,)
}
