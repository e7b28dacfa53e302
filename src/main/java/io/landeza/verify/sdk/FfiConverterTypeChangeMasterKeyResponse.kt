/*
 * Encodes and decodes a ChangeMasterKeyResponse, whose only field, result, is handled entirely by
 * the NfcResult converter, so its size and bytes are exactly that field's.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeChangeMasterKeyResponse : FfiConverterRustBuffer<ChangeMasterKeyResponse> {
    override fun read(buf: ByteBuffer): ChangeMasterKeyResponse {
        return ChangeMasterKeyResponse(
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    override fun allocationSize(value: ChangeMasterKeyResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    override fun write(value: ChangeMasterKeyResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
