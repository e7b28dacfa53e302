/*
 * Native struct layout that holds a Long return value and a call status; the UniffiByValue
 * subclass is what callbacks such as UniffiForeignFutureCompleteI64 receive.
 */
package uniffi.reverse

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * JNA reads and writes the fields in this listed order.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureStructI64: Structure {
    @JvmField var `returnValue`: Long = 0.toLong()
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()

    /**
     * Copies the Long and takes the same callStatus object rather than a copy.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureStructI64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }
    internal constructor(`returnValue`: Long = 0.toLong(), `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),) {
        this.`returnValue` = `returnValue`
        this.`callStatus` = `callStatus`
    }

    internal constructor()

    @StabilityInferred(parameters = 0)
    internal class UniffiByValue(
        `returnValue`: Long = 0.toLong(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructI64(`returnValue`, `callStatus`,), Structure.ByValue
}
