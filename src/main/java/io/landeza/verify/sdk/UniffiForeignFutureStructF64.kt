/*
 * Pairs a Double result with its call status as a JNA structure; uniffiSetValue overwrites both
 * fields from another instance.
 */
package io.landeza.verify.sdk

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal  open class UniffiForeignFutureStructF64(
    @JvmField var `returnValue`: Double = 0.0,
    @JvmField var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    @Suppress("SENSELESS_COMPARISON")
    internal fun uniffiSetValue(other: UniffiForeignFutureStructF64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

    /**
     * Implementing Structure.ByValue makes JNA pass this struct by value, not as a pointer, across
     * native calls.
     */
    internal class UniffiByValue(
        `returnValue`: Double = 0.0,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructF64(`returnValue`,`callStatus`,), Structure.ByValue
}
