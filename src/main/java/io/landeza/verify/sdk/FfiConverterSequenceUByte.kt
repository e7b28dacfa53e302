/*
 * Carries a List<UByte> as a 4-byte big-endian count followed by one byte per item.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

/**
 * A sequence is its 4-byte item count followed by the items.
 */
internal object FfiConverterSequenceUByte : FfiConverterRustBuffer<List<UByte>> {
    override fun read(buf: ByteBuffer): List<UByte> {
        val len = buf.getInt()
        return List(len) { FfiConverterUByte.read(buf) }
    }

    /**
     * For example, three bytes take 4 + 3 = 7 bytes.
     */
    override fun allocationSize(value: List<UByte>): ULong =
        4UL + value.sumOf { FfiConverterUByte.allocationSize(it) }

    override fun write(value: List<UByte>, buf: ByteBuffer) {
        // The count goes first, because read needs it to know how many bytes follow.
        buf.putInt(value.size)
        value.forEach { FfiConverterUByte.write(it, buf) }
    }
}
