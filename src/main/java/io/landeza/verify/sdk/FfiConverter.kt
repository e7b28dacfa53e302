package io.landeza.verify.sdk

import java.nio.ByteBuffer

/**
 * Moves a Kotlin type across the native boundary: lower/lift for a call's arguments and results,
 * write/read for the same value inside a buffer.
 */
interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)

    /**
     * Writes the value into a fresh buffer; the buffer's length is what was written.
     */
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        // allocationSize must cover everything write puts, or write throws
        // BufferOverflowException.
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            val bbuf = rbuf.asByteBuffer()!!
            write(value, bbuf)
            // len comes from the position, so an allocation larger than needed still reports only
            // the bytes written.
            rbuf.writeField("len", bbuf.position().toLong())
            return rbuf
        } catch (e: Throwable) {
            // On failure the buffer goes back to the core before the exception is rethrown.
            RustBuffer.free(rbuf)
            throw e
        }
    }

    /**
     * Reads the value back and frees the buffer; bytes left over mean the two sides disagree.
     */
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = read(byteBuf)
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            // Freed in finally, whether read succeeds or throws; the returned value must not point
            // into the buffer.
            RustBuffer.free(rbuf)
        }
    }
}

/**
 * The converter of every record and enum: its value travels serialized in a RustBuffer.
 */
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * lift consumes its argument: the buffer is freed once read.
     */
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
