/*
 * Native struct layout that pairs a Pointer return value with a call status; UniffiByValue is the
 * by-value form UniffiForeignFutureCompletePointer receives.
 */
package uniffi.reverse

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * Pointer first, status second; JNA derives offsets from this order.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructPointer: Structure {
    /**
     * Defaults to Pointer.NULL, so an unfilled struct carries a null native address.
     */
    @JvmField var `returnValue`: Pointer = Pointer.NULL
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()

    /**
     * Copies the pointer value and shares the status object; the memory it points to is not
     * duplicated.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }
    internal constructor(`returnValue`: Pointer = Pointer.NULL, `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),) {
        this.`returnValue` = `returnValue`
        this.`callStatus` = `callStatus`
    }

    internal constructor()

    @StabilityInferred(parameters = 0)
    internal class UniffiByValue(
        `returnValue`: Pointer = Pointer.NULL,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(`returnValue`, `callStatus`,), Structure.ByValue
}
