/*
 * Serializes ChangeFileSettingsResponse, whose only encoded content is its result field.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeChangeFileSettingsResponse: FfiConverterRustBuffer<ChangeFileSettingsResponse> {
    override fun read(buf: ByteBuffer): ChangeFileSettingsResponse {
        return ChangeFileSettingsResponse(
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    /**
     * With a single field, the size and the byte layout are exactly those of the result converter,
     * adding nothing of their own.
     */
    override fun allocationSize(value: ChangeFileSettingsResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.result)
            )

    override fun write(value: ChangeFileSettingsResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.result, buf)
    }
}
