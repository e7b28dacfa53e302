package io.landeza.verify.sdk

import java.nio.ByteBuffer

/**
 * Outcome of each card step; the name of a failure is the error code the page receives.
 */
enum class NfcResult {
    /**
     * SUCCESS is ordinal 0 and crosses as 1, so reordering the constants changes every value on
     * the wire.
     */
    SUCCESS,
    SCAN_FAILED,
    INVALID_INPUT,
    INVALID_RESPONSE,
    AUTHENTICATION_FAILED,
    INTEGRITY_ERROR;

    companion object
}

/**
 * An enum crosses as its 1-based position, a 4-byte integer.
 */
internal object FfiConverterTypeNfcResult : FfiConverterRustBuffer<NfcResult> {
    override fun read(buf: ByteBuffer) = try {
        // Example: 3 reads as INVALID_INPUT, while 0 or 7 is out of range and throws.
        NfcResult.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: NfcResult) = 4UL

    override fun write(value: NfcResult, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
