/*
 * Nests a RustBuffer.ByValue result inside the struct, embedding the buffer inline rather than by
 * reference, next to its call status.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

/**
 * Both nested structs follow this order in memory.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructRustBuffer(
    @JvmField var `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructRustBuffer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * UniffiForeignFutureCompleteRustBuffer takes this by-value form as its result argument.
     */
    internal class UniffiByValue(
        `returnValue`: RustBuffer.ByValue = RustBuffer.ByValue(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructRustBuffer(`returnValue`,`callStatus`,), Structure.ByValue
}
