/*
 * Pairs a Float result with its call status in one JNA structure that a foreign future uses to
 * report completion.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

/**
 * JNA lays the fields out in this order, so it has to match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructF32(
    @JvmField var `returnValue`: Float = 0.0f,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructF32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    internal class UniffiByValue(
        `returnValue`: Float = 0.0f,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF32(`returnValue`,`callStatus`,), Structure.ByValue
}
