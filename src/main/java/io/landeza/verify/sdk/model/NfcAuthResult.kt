/*
 * Pairs an NfcResult with optional auth data.
 */
package io.landeza.verify.sdk.model

import io.landeza.verify.sdk.NfcResult

data class NfcAuthResult(
    val nfcResult: NfcResult,
    val authData: NfcAuthData?
) {
    companion object {
        /**
         * Failures carry only the NfcResult; authData is always null.
         */
        fun failure(result: NfcResult) = NfcAuthResult(result, null)
    }
}
