/*
 * Holds an Int return value and its call status in the field order JNA maps to native memory.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructI32(
    @JvmField var `returnValue`: Int = 0,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * By-value variant that forwards both arguments to the parent constructor, so native calls
     * receive the struct by value.
     */
    internal class UniffiByValue(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI32(`returnValue`,`callStatus`,), Structure.ByValue
}
