package io.landeza.verify.sdk

/**
 * The card's UID decrypted from its GetCardUID reply, and the card's status bytes.
 */
data class GuidResponse (
    var result: NfcResult,
    var uid: InputData,
    var errorCode: InputData,
) {
    /**
     * The empty companion lets companion extension functions be declared for this type.
     */
    companion object
}
