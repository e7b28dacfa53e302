package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteU8 : Callback {
    /**
     * The result is passed by value, and its Byte field carries the unsigned 8-bit bits as they
     * are.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructU8.UniffiByValue
    )
}
