package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to complete a foreign future.
internal  fun interface UniffiForeignFutureCompleteI8 : Callback {
    /**
     * The result struct is passed by value, so its fields are copied onto the native stack rather
     * than referenced.
     */
    fun callback(
        `callbackData`: Long,
        `result`: UniffiForeignFutureStructI8.UniffiByValue
    )
}
