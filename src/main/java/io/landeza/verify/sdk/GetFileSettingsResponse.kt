package io.landeza.verify.sdk

/**
 * Whether the card answered GetFileSettings.
 */
data class GetFileSettingsResponse (
    var result: NfcResult,
) {
    /**
     * result alone tells whether the card answered; no settings bytes are carried.
     */
    companion object
}
