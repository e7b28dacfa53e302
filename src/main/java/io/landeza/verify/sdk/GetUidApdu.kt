package io.landeza.verify.sdk

/**
 * Apdu of GetCardUID in full mode, or the result that kept it from being built.
 */
data class GetUidApdu (
    var apdu: InputData,
    var result: NfcResult,
) {
    /**
     * apdu is meaningful only when result is SUCCESS; otherwise result says what stopped it.
     */
    companion object
}
