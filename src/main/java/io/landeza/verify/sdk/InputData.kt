package io.landeza.verify.sdk

/**
 * Bytes handed to or returned by the native core.
 */
data class InputData(
    var bytes: List<UByte>,
) {
    /**
     * bytes is a var list; copy() is shallow and shares the same list.
     */
    companion object
}
