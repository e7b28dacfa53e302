/*
 * Stores a Long return value, defaulting to 0, and a call status as a JNA structure laid out in
 * declared field order.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

/**
 * Order matters: JNA places returnValue first and callStatus after it in native memory.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructI64(
    @JvmField var `returnValue`: Long = 0.toLong(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    internal class UniffiByValue(
        `returnValue`: Long = 0.toLong(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI64(`returnValue`,`callStatus`,), Structure.ByValue
}
