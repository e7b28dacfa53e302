/*
 * Same shape as the part-one apdu record: an NfcResult plus apdu.
 */
package io.landeza.verify.sdk

data class AuthenticateEv2FirstPart2Apdu (
    var result: NfcResult,
    var apdu: InputData,
){
    companion object {
    }
}
