/*
 * Converts a GetUidApdu to and from a ByteBuffer by handing its apdu and result fields, in that
 * fixed order, to the InputData and NfcResult converters.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeGetUidApdu : FfiConverterRustBuffer<GetUidApdu> {
    override fun read(buf: ByteBuffer): GetUidApdu {
        return GetUidApdu(
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    override fun allocationSize(value: GetUidApdu) = (
            FfiConverterTypeInputData.allocationSize(value.`apdu`) +
                    FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    /**
     * Keeps the same order as read, since swapping it would parse result bytes as apdu.
     */
    override fun write(value: GetUidApdu, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.`apdu`, buf)
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
