/*
 * Converts InputData, a wrapper around an unsigned byte sequence, by delegating read, size and
 * write to the UByte sequence converter. The other record converters use it for their apdu, uid,
 * errorCode and responseCode fields.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeInputData: FfiConverterRustBuffer<InputData> {
    override fun read(buf: ByteBuffer): InputData {
        return InputData(
            FfiConverterSequenceUByte.read(buf),
        )
    }

    override fun allocationSize(value: InputData) = (
            FfiConverterSequenceUByte.allocationSize(value.`bytes`)
            )

    override fun write(value: InputData, buf: ByteBuffer) {
        FfiConverterSequenceUByte.write(value.`bytes`, buf)
    }
}
