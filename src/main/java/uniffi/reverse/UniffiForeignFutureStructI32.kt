/*
 * Native struct layout of an Int return value followed by a call status for JNA marshalling;
 * UniffiByValue is its by-value variant.
 */
package uniffi.reverse

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * Order must mirror the native struct, since JNA computes field offsets from this list.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI32: Structure {
    @JvmField var `returnValue`: Int = 0
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()

    /**
     * Copies field by field; callStatus is shared by reference.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }
    internal constructor(`returnValue`: Int = 0, `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),) {
        this.`returnValue` = `returnValue`
        this.`callStatus` = `callStatus`
    }

    /**
     * Empty constructor keeps the declared defaults: 0 and a new status.
     */
    internal constructor()

    @StabilityInferred(parameters = 0)
    internal class UniffiByValue(
        `returnValue`: Int = 0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI32(`returnValue`, `callStatus`,), Structure.ByValue
}
