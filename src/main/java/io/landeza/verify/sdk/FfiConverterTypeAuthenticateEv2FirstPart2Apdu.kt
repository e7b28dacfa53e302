/*
 * Serializes AuthenticateEv2FirstPart2Apdu as its result followed by its apdu, each handled by
 * that field's own converter.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeAuthenticateEv2FirstPart2Apdu: FfiConverterRustBuffer<AuthenticateEv2FirstPart2Apdu> {
    override fun read(buf: ByteBuffer): AuthenticateEv2FirstPart2Apdu {
        return AuthenticateEv2FirstPart2Apdu(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    /**
     * The total is the sum of both fields' sizes, following the same fields write emits, so a
     * caller can size the buffer before write runs.
     */
    override fun allocationSize(value: AuthenticateEv2FirstPart2Apdu) = (
            FfiConverterTypeNfcResult.allocationSize(value.result)
                    + FfiConverterTypeInputData.allocationSize(value.apdu)
            )

    override fun write(value: AuthenticateEv2FirstPart2Apdu, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.result, buf)
        FfiConverterTypeInputData.write(value.apdu, buf)
    }
}
