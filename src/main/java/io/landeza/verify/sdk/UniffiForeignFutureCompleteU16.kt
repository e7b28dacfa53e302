package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteU16 : Callback {
    /**
     * The result is passed by value, and its Short field carries the unsigned 16-bit bits as they
     * are.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructU16.UniffiByValue
    )
}
