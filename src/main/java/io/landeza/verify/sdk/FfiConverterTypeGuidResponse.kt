/*
 * Converts a GuidResponse as three consecutive fields: result, then uid, then errorCode. Both uid
 * and errorCode use the InputData converter, so only their position in the buffer tells them
 * apart.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeGuidResponse : FfiConverterRustBuffer<GuidResponse> {
    override fun read(buf: ByteBuffer): GuidResponse {
        // The arguments are positional, so the second InputData read becomes uid and the third
        // becomes errorCode, matching write's order.
        return GuidResponse(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: GuidResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.`result`) +
                    FfiConverterTypeInputData.allocationSize(value.`uid`) +
                    FfiConverterTypeInputData.allocationSize(value.`errorCode`)
            )

    override fun write(value: GuidResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.`result`, buf)
        FfiConverterTypeInputData.write(value.`uid`, buf)
        FfiConverterTypeInputData.write(value.`errorCode`, buf)
    }
}
