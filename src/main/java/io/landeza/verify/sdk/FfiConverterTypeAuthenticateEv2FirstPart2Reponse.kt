/*
 * Encodes AuthenticateEv2FirstPart2Reponse as five fields in a fixed sequence: result, then
 * responseCode, transactionId, encSessionKey and macSessionsKey, the last four all through the
 * InputData converter. Read, allocationSize and write must list them in the same order.
 */
package io.landeza.verify.sdk

import java.nio.ByteBuffer

object FfiConverterTypeAuthenticateEv2FirstPart2Reponse: FfiConverterRustBuffer<AuthenticateEv2FirstPart2Reponse> {
    override fun read(buf: ByteBuffer): AuthenticateEv2FirstPart2Reponse {
        // Because four consecutive fields share one converter, the bytes carry no field identity;
        // the positional order here alone decides which value becomes the transaction id and which
        // the session keys.
        return AuthenticateEv2FirstPart2Reponse(
            FfiConverterTypeNfcResult.read(buf),
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeInputData.read(buf),
            FfiConverterTypeInputData.read(buf),
        )
    }

    override fun allocationSize(value: AuthenticateEv2FirstPart2Reponse) = (
            FfiConverterTypeNfcResult.allocationSize(value.result)
                    + FfiConverterTypeInputData.allocationSize(value.responseCode)
                    + FfiConverterTypeInputData.allocationSize(value.transactionId)
                    + FfiConverterTypeInputData.allocationSize(value.encSessionKey)
                    + FfiConverterTypeInputData.allocationSize(value.macSessionsKey)
            )

    override fun write(value: AuthenticateEv2FirstPart2Reponse, buf: ByteBuffer) {
        FfiConverterTypeNfcResult.write(value.result, buf)
        FfiConverterTypeInputData.write(value.responseCode, buf)
        FfiConverterTypeInputData.write(value.transactionId, buf)
        FfiConverterTypeInputData.write(value.encSessionKey, buf)
        FfiConverterTypeInputData.write(value.macSessionsKey, buf)
    }
}
