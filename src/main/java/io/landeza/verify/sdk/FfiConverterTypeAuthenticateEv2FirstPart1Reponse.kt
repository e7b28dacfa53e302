/*
 * Converts AuthenticateEv2FirstPart1Reponse to and from a byte buffer as three fields laid end to
 * end: result, responseCode, then rndB.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeAuthenticateEv2FirstPart1Reponse: FfiConverterRustBuffer<AuthenticateEv2FirstPart1Reponse> {
    /**
     * Both responseCode and rndB go through the same InputData converter, so nothing in the bytes
     * tells them apart; only their position, second versus third, does.
     */
    override fun read(buf: ByteBuffer): AuthenticateEv2FirstPart1Reponse {
        return AuthenticateEv2FirstPart1Reponse(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: AuthenticateEv2FirstPart1Reponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.result)
                    + FfiConverterTypeInputData.allocationSize(value.responseCode)
                    + FfiConverterTypeInputData.allocationSize(value.rndB)
            )

    override fun write(value: AuthenticateEv2FirstPart1Reponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.result, buf)
        FfiConverterTypeInputData.write(value.responseCode, buf)
        FfiConverterTypeInputData.write(value.rndB, buf)
    }
}
