/*
 * Holds an NfcResult with responseCode, transactionId and both session key values, all mutable.
 */
package io.landeza.verify.sdk

data class AuthenticateEv2FirstPart2Reponse (
    var result: NfcResult,
    var responseCode: InputData,
    var transactionId: InputData,
    var encSessionKey: InputData,
    var macSessionsKey: InputData,
){
    companion object {
    }
}
