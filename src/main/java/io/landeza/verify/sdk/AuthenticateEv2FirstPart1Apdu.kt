/*
 * Pairs an NfcResult with the apdu value in one mutable record.
 */
package io.landeza.verify.sdk

data class AuthenticateEv2FirstPart1Apdu (
    var result: NfcResult,
    var apdu: InputData,
){
    companion object {
    }
}
