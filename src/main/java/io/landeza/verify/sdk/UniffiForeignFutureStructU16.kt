/*
 * JNA structure carrying a 16-bit return value and a call status, laid out in the declared field
 * order. The nested subclass lets native code pass or return the pair by value rather than by
 * pointer.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU16(
    @JvmField internal var returnValue: Short = 0.toShort(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Overwrites both fields from another instance; callStatus then refers to the same object as
     * other's, not a copy.
     */
    internal fun uniffiSetValue(
        other: UniffiForeignFutureStructU16,
    ) {
        this.returnValue = other.returnValue
        this.callStatus = other.callStatus
    }

    @StabilityInferred(parameters = 0)
    class UniffiByValue(
        returnValue: Short = 0.toShort(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructU16(
        returnValue,
        callStatus,
    ),
        Structure.ByValue
}
