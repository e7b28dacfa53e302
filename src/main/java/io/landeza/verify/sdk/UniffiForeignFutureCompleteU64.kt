package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteU64 : Callback {
    /**
     * The result is passed by value, and its Long field carries the unsigned 64-bit bits as they
     * are.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructU64.UniffiByValue
    )
}
