/*
 * Native struct layout that pairs a Float return value with a call status; UniffiByValue is the
 * variant JNA passes by value rather than by pointer.
 */
package uniffi.reverse

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * Field order fixes the native memory layout and must match the native struct.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructF32: Structure {
    @JvmField var `returnValue`: Float = 0.0f
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()

    /**
     * Copies the float, while callStatus becomes the same object rather than a clone.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructF32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }
    internal constructor(`returnValue`: Float = 0.0f, `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),) {
        this.`returnValue` = `returnValue`
        this.`callStatus` = `callStatus`
    }

    internal constructor()

    @StabilityInferred(parameters = 0)
    internal class UniffiByValue(
        `returnValue`: Float = 0.0f,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF32(`returnValue`, `callStatus`,), Structure.ByValue
}
