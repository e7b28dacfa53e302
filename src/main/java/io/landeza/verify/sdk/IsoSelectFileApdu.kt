package io.landeza.verify.sdk

/**
 * ISO SELECT of the card application by its DF name.
 */
data class IsoSelectFileApdu (
    var apdu: InputData,
) {
    /**
     * There is no result field, so a failure to build cannot be reported with this type.
     */
    companion object
}
