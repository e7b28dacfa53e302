/*
 * Mirrors the native call status structure: a result code followed by an error buffer, which
 * native code fills in after each call.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Structure

/**
 * JNA lays fields out in this order, so it must match the native layout, code first.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0

    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    @StabilityInferred(parameters = 0)
    internal class ByValue : UniffiRustCallStatus(), Structure.ByValue

    /**
     * Codes 0, 1 and 2 map to success, error and panic; any other value makes all three checks
     * false.
     */
    fun isSuccess(): Boolean = code == 0.toByte()
    fun isError(): Boolean = code == 1.toByte()
    fun isPanic(): Boolean = code == 2.toByte()

    companion object {
        // Builds the ByValue variant, for passing a status by value rather than by reference.
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }
}
