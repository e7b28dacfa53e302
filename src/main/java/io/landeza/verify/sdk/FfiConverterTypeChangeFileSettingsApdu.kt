/*
 * Serializes ChangeFileSettingsApdu with the apdu first and the result second, the reverse of the
 * Authenticate apdu converters.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeChangeFileSettingsApdu: FfiConverterRustBuffer<ChangeFileSettingsApdu> {
    /**
     * Reads apdu before result to mirror write; the two calls must stay in that order for the
     * bytes to line up.
     */
    override fun read(buf: ByteBuffer): ChangeFileSettingsApdu {
        return ChangeFileSettingsApdu(
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    override fun allocationSize(value: ChangeFileSettingsApdu) = (
            FfiConverterTypeInputData.allocationSize(value.apdu)
                    + FfiConverterTypeNfcResult.allocationSize(value.result)
            )

    override fun write(value: ChangeFileSettingsApdu, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.apdu, buf)
        FfiConverterTypeNfcResult.write(value.result, buf)
    }
}
