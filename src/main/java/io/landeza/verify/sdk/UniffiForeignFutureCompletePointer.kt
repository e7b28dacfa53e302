package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompletePointer : Callback {
    /**
     * The result arrives by value, and its pointer field is copied into the callback's argument.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructPointer.UniffiByValue
    )
}
