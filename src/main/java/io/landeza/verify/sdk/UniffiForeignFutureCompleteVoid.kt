package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteVoid : Callback {
    /**
     * Even with no return value, the struct still carries the call status to report success or
     * failure.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructVoid.UniffiByValue
    )
}
