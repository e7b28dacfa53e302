/*
 * Bundles an NfcResult with responseCode and rndB, all mutable fields.
 */
package io.landeza.verify.sdk

data class AuthenticateEv2FirstPart1Reponse (
    var result: NfcResult,
    var responseCode: InputData,
    var rndB: InputData,
){
    companion object {
    }
}
