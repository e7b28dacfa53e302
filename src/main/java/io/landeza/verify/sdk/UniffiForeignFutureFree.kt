package io.landeza.verify.sdk

import com.sun.jna.Callback

// Callback function to free a foreign future's data.
internal  fun interface UniffiForeignFutureFree : Callback {
    /**
     * The handle identifies the future data to release, and no result is passed back.
     */
    fun callback(
        `handle`: Long
    )
}
