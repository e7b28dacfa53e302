/*
 * Converts an IsoSelectFileApdu, which unlike the other APDU records carries no result field, so
 * its encoding is just its apdu bytes written through the InputData converter.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeIsoSelectFileApdu : FfiConverterRustBuffer<IsoSelectFileApdu> {
    override fun read(buf: ByteBuffer): IsoSelectFileApdu {
        return IsoSelectFileApdu(
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: IsoSelectFileApdu) = (
            FfiConverterTypeInputData.allocationSize(value.`apdu`)
            )

    override fun write(value: IsoSelectFileApdu, buf: ByteBuffer) {
        FfiConverterTypeInputData.write(value.`apdu`, buf)
    }
}
