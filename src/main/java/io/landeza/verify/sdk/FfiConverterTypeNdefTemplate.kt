/*
 * Serializes NdefTemplate as its four fields in constructor order: the apdu, then the result as a
 * 4-byte enum position, then piccOffset and macOffset as one byte each. read, write and
 * allocationSize must keep that same order, or the two sides read shifted fields.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeNdefTemplate : FfiConverterRustBuffer<NdefTemplate> {
    override fun read(buf: ByteBuffer): NdefTemplate {
        return NdefTemplate(
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterUByte.read(buf),
        )
    }

    /**
     * The result and offsets add 4 + 1 + 1 = 6 bytes to whatever the apdu takes.
     */
    override fun allocationSize(value: NdefTemplate) = (
            FfiConverterTypeInputData.allocationSize(value.`apdu`) +
                    FfiConverterTypeNfcResult.allocationSize(value.`result`) +
                    FfiConverterUByte.allocationSize(value.`piccOffset`) +
                    FfiConverterUByte.allocationSize(value.`macOffset`)
            )

    override fun write(value: NdefTemplate, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.`apdu`, buf)
        FfiConverterTypeNfcResult.write(value.`result`, buf)
        FfiConverterUByte.write(value.`piccOffset`, buf)
        FfiConverterUByte.write(value.`macOffset`, buf)
    }
}
