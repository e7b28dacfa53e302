/*
 * Holds a native Pointer result, NULL by default, with its call status, passed by value to
 * UniffiForeignFutureCompletePointer.
 */
package io.landeza.verify.sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * JNA uses this order for the native layout.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructPointer(
    @JvmField var `returnValue`: Pointer = Pointer.NULL,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        // Assigns the pointer itself; the memory it addresses is left untouched.
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    internal class UniffiByValue(
        `returnValue`: Pointer = Pointer.NULL,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(`returnValue`,`callStatus`,), Structure.ByValue
}
