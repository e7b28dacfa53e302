package io.landeza.verify.sdk

/**
 * WriteData of the NDEF file, with the offsets of the PICC data and MAC placeholders in that file.
 */
data class NdefTemplate (
    var apdu: InputData,
    var result: NfcResult,
    var piccOffset: UByte,
    var macOffset: UByte,
) {
    /**
     * Offsets are UByte, so each points at most 255 bytes into the file.
     */
    companion object
}
