package io.landeza.verify.sdk

/**
 * GetFileSettings of the NDEF file.
 */
data class GetFileSettingsApdu (
    var apdu: InputData,
    var result: NfcResult,
) {
    /**
     * The empty companion lets companion extension functions be declared for this type.
     */
    companion object
}
