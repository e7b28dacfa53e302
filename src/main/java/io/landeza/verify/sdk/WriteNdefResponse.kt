/*
 * Holds the NfcResult of an NDEF write; result can be reassigned.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class WriteNdefResponse (
    var result: NfcResult
) {
    /**
     * An empty companion lets extension functions be declared on WriteNdefResponse.Companion.
     */
    companion object
}
