/*
 * Serializes AuthenticateEv2FirstPart1Apdu into a byte buffer as its result then its apdu, back to
 * back with no tags between them.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeAuthenticateEv2FirstPart1Apdu: FfiConverterRustBuffer<AuthenticateEv2FirstPart1Apdu> {
    /**
     * Reads in the same order write emits, so swapping either side would misalign every following
     * byte.
     */
    override fun read(buf: ByteBuffer): AuthenticateEv2FirstPart1Apdu {
        return AuthenticateEv2FirstPart1Apdu(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: AuthenticateEv2FirstPart1Apdu) = (
            FfiConverterTypeNfcResult.allocationSize(value.result)
                    + FfiConverterTypeInputData.allocationSize(value.apdu)
            )

    override fun write(value: AuthenticateEv2FirstPart1Apdu, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.result, buf)
        FfiConverterTypeInputData.write(value.apdu, buf)
    }
}
