/*
 * Converts a GetFileSettingsResponse that holds a single result field, so read, size and write
 * each pass straight through to the NfcResult converter.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeGetFileSettingsResponse : FfiConverterRustBuffer<GetFileSettingsResponse> {
    override fun read(buf: ByteBuffer): GetFileSettingsResponse {
        return GetFileSettingsResponse(
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    override fun allocationSize(value: GetFileSettingsResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    /**
     * Writes nothing around the field, which matches read's single call.
     */
    override fun write(value: GetFileSettingsResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
