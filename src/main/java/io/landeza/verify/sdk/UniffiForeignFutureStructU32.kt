/*
 * JNA structure pairing a 32-bit Int return value with a call status. The nested by-value subclass
 * lets native code pass the pair directly instead of through a pointer.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

/**
 * These names must match the fields exactly; the list fixes their order in native memory, with
 * returnValue before callStatus.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU32(
    @JvmField internal var returnValue: Int = 0,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(
        other: UniffiForeignFutureStructU32,
    ) {
        this.returnValue = other.returnValue
        this.callStatus = other.callStatus
    }

    @StabilityInferred(parameters = 0)
    class UniffiByValue(
        returnValue: Int = 0,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructU32(
        returnValue,
        callStatus,
    ),
        Structure.ByValue
}
