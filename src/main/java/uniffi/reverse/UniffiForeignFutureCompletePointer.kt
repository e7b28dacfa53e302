/*
 * Native callback that delivers a pointer-typed result alongside its callback data.
 */
package uniffi.reverse

import com.sun.jna.Callback

internal interface UniffiForeignFutureCompletePointer : Callback {
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructPointer.UniffiByValue,)
}
