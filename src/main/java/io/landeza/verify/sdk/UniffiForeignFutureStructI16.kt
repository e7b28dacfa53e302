/*
 * Carries a Short return value plus call status in native struct layout, defaulting to 0 and a
 * fresh status.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructI16(
    @JvmField var `returnValue`: Short = 0.toShort(),
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Copies both fields from other; afterwards callStatus refers to the same object as other's
     * field, not a copy.
     */
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI16) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    internal class UniffiByValue(
        `returnValue`: Short = 0.toShort(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI16(`returnValue`,`callStatus`,), Structure.ByValue
}
