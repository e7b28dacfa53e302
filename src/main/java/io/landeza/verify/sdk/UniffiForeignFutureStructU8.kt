/*
 * JNA structure holding an 8-bit Byte return value and a call status. The by-value subclass lets
 * native code receive or return it as a plain struct.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructU8(
    @JvmField internal var returnValue: Byte = 0.toByte(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(
        other: UniffiForeignFutureStructU8,
    ) {
        this.returnValue = other.returnValue
        this.callStatus = other.callStatus
    }

    @StabilityInferred(parameters = 0)
    class UniffiByValue(
        returnValue: Byte = 0.toByte(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructU8(
        returnValue,
        callStatus,
    ),
        Structure.ByValue
}
