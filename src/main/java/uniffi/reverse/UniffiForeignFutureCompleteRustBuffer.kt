/*
 * Native callback that delivers a RustBuffer result alongside its callback data.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompleteRustBuffer : Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructRustBuffer.UniffiByValue,)
}
