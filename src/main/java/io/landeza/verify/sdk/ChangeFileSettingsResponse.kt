/*
 * Mutable data holder carrying only an NfcResult, with an empty companion object.
 */
package io.landeza.verify.sdk

data class ChangeFileSettingsResponse(var result: NfcResult)
{
    companion object {
        }
}
