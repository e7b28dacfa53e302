/*
 * Encodes and decodes a ChangeMasterKeyApdu through a ByteBuffer by delegating each field to its
 * own converter, apdu first and then result.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeChangeMasterKeyApdu : FfiConverterRustBuffer<ChangeMasterKeyApdu> {
    override fun read(buf: ByteBuffer): ChangeMasterKeyApdu {
        // Read order must mirror write order, because the buffer carries no field tags to realign
        // on.
        return ChangeMasterKeyApdu(
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeNfcResult.read(buf),
        )
    }

    override fun allocationSize(value: ChangeMasterKeyApdu) = (
            FfiConverterTypeInputData.allocationSize(value.`apdu`) +
                    FfiConverterTypeNfcResult.allocationSize(value.`result`)
            )

    override fun write(value: ChangeMasterKeyApdu, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.`apdu`, buf)
        FfiConverterTypeNfcResult.write(value.`result`, buf)
    }
}
