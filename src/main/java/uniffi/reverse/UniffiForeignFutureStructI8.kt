/*
 * Native struct layout of a Byte return value plus a call status, passed by value to
 * UniffiForeignFutureCompleteI8 through its UniffiByValue subclass.
 */
package uniffi.reverse

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * The byte comes first and the status second, matching the native field order JNA relies on.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI8: Structure {
    @JvmField var `returnValue`: Byte = 0.toByte()
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()

    /**
     * Copies both fields and shares the status object with other.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI8) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }
    internal constructor(`returnValue`: Byte = 0.toByte(), `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),) {
        this.`returnValue` = `returnValue`
        this.`callStatus` = `callStatus`
    }

    internal constructor()

    @StabilityInferred(parameters = 0)
    internal class UniffiByValue(
        `returnValue`: Byte = 0.toByte(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI8(`returnValue`, `callStatus`,), Structure.ByValue
}
