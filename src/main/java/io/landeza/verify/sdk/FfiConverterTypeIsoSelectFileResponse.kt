/*
 * Converts an IsoSelectFileResponse as result followed by responseCode, and sizes it as the sum of
 * the NfcResult and InputData sizes.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeIsoSelectFileResponse : FfiConverterRustBuffer<IsoSelectFileResponse> {
    override fun read(buf: ByteBuffer): IsoSelectFileResponse {
        // Result comes first here, the reverse of the APDU records, so read and write must both
        // keep this order.
        return IsoSelectFileResponse(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: IsoSelectFileResponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.`result`) +
                    FfiConverterTypeInputData.allocationSize(value.`responseCode`)
            )

    override fun write(value: IsoSelectFileResponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.`result`, buf)
        FfiConverterTypeInputData.write(value.`responseCode`, buf)
    }
}
