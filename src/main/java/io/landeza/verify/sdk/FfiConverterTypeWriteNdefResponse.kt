/*
 * Serializes WriteNdefResponse, whose only field is its NfcResult, so the whole record is that
 * enum's 4-byte position.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeWriteNdefResponse : FfiConverterRustBuffer<WriteNdefResponse> {
    override fun read(buf: ByteBuffer): WriteNdefResponse {
        return WriteNdefResponse(
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    /**
     * Always 4 bytes.
     */
    override fun allocationSize(value: WriteNdefResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    override fun write(value: WriteNdefResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
