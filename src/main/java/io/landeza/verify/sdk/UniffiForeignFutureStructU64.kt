/*
 * JNA structure holding a 64-bit Long return value and a call status in the declared field order.
 * A by-value subclass passes the whole pair directly across the native boundary.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU64(
    @JvmField internal var returnValue: Long = 0.toLong(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Copies both fields; the callStatus reference is shared, not cloned.
     */
    internal fun uniffiSetValue(
        other: UniffiForeignFutureStructU64,
    ) {
        this.returnValue = other.returnValue
        this.callStatus = other.callStatus
    }

    @StabilityInferred(parameters = 0)
    class UniffiByValue(
        returnValue: Long = 0.toLong(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructU64(
        returnValue,
        callStatus,
    ),
        Structure.ByValue
}
