/*
 * Holds a Byte result and call status; its UniffiByValue form is what
 * UniffiForeignFutureCompleteI8 receives when a future completes.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructI8(
    @JvmField var `returnValue`: Byte = 0.toByte(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI8) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Structure.ByValue makes JNA copy the whole struct into the callback argument instead of
     * passing its address.
     */
    internal class UniffiByValue(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI8(`returnValue`,`callStatus`,), Structure.ByValue
}
