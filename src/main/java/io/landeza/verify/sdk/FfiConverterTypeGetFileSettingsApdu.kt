/*
 * Converts a GetFileSettingsApdu to and from a ByteBuffer as two back-to-back fields: the apdu as
 * InputData, then the result as NfcResult.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeGetFileSettingsApdu : FfiConverterRustBuffer<GetFileSettingsApdu> {
    override fun read(buf: ByteBuffer): GetFileSettingsApdu {
        return GetFileSettingsApdu(
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    /**
     * The byte count is the sum of both fields' sizes, which matches the two writes below with no
     * extra header between them.
     */
    override fun allocationSize(value: GetFileSettingsApdu) = (
            FfiConverterTypeInputData.allocationSize(value.`apdu`) +
                    FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    override fun write(value: GetFileSettingsApdu, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.`apdu`, buf)
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
