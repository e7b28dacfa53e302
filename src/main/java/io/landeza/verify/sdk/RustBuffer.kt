package io.landeza.verify.sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native core: capacity, length and data, in the order the core lays
 * them out. Buffers the core returns go back to it through [free].
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    /**
     * JNA lays the struct out from FieldOrder, so these types and this order must match the core's
     * struct.
     */
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    /**
     * ByValue passes the struct itself rather than a pointer to it in native calls.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * The buffer's bytes in big-endian order, the order every converter reads and writes.
     */
    fun asByteBuffer(): ByteBuffer? =
        data?.getByteBuffer(0, len)?.also { it.order(ByteOrder.BIG_ENDIAN) }

    companion object {
        /**
         * A size of zero is allowed. A null data pointer throws here, which lets callers apply !!
         * to asByteBuffer.
         */
        internal fun alloc(size: ULong = 0UL): ByValue = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_EztoVerifyCore_rustbuffer_alloc(size.toLong(), status)
        }.also {
            if (it.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=$size)")
            }
        }

        /**
         * Free each buffer once; its bytes must not be read afterwards.
         */
        internal fun free(buf: ByValue) = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_EztoVerifyCore_rustbuffer_free(buf, status)
        }
    }
}

/**
 * Bytes the JVM lends to the core for the length of one call.
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    /**
     * len is an Int here, unlike RustBuffer's Long fields.
     */
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
