package uniffi.reverse

import com.sun.jna.Callback

// The callback function, and associated types, to complete a foreign future.
internal interface UniffiForeignFutureCompleteI64 : Callback {
    /**
     * Invoked from native code to deliver a finished future's 64-bit signed result; callbackData
     * is passed back unchanged to identify which waiting future completes.
     */
    fun callback(`callbackData`: Long,`result`: UniffiForeignFutureStructI64.UniffiByValue,)
}
