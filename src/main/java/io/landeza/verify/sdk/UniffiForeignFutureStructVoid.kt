/*
 * JNA structure for results that carry no value, holding only a call status. Its by-value subclass
 * lets the struct be passed directly rather than by pointer.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

/**
 * Only callStatus is in the layout, since there is no return value to store.
 */
@Structure.FieldOrder("callStatus")
internal open class UniffiForeignFutureStructVoid(
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    internal fun uniffiSetValue(
        other: UniffiForeignFutureStructVoid,
    ) {
        this.callStatus = other.callStatus
    }

    @StabilityInferred(parameters = 0)
    class UniffiByValue(
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructVoid(
        callStatus,
    ),
        Structure.ByValue
}
