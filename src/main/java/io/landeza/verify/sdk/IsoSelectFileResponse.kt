package io.landeza.verify.sdk

/**
 * The status bytes the card answered to the ISO SELECT.
 */
data class IsoSelectFileResponse (
    var result: NfcResult,
    var responseCode: InputData,
) {
    /**
     * The empty companion lets companion extension functions be declared for this type.
     */
    companion object
}
