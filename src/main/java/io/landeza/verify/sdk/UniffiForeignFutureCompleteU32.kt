package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteU32 : Callback {
    /**
     * The result is passed by value, and its Int field carries the unsigned 32-bit bits as they
     * are.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructU32.UniffiByValue
    )
}
