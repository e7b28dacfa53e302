package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteRustBuffer : Callback {
    /**
     * The result arrives by value, and its RustBuffer fields are copied inline rather than reached
     * through a pointer.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructRustBuffer.UniffiByValue
    )
}
