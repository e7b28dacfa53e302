package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

import io.landeza.verify.sdk.NfcResult

/**
 * One shared Klaxon instance for this file, used by both serialization and parsing so they handle
 * fields the same way.
 */
private val klaxon = Klaxon()

/**
 * Result from scanning an NDEF Card
 */
data class NdefResult(
    val success: Boolean,
    val message: String,

    val device: Device,

    val errorCodes: List<String>,

    val url: String?,
    val picc: String?,
    val mac: String?,
) {
    /**
     * Serialize to JSON
     */
    fun toJson() = klaxon.toJsonString(this)

    // failure() returns the JSON string, not an NdefResult; url, mac and picc are null and
    // errorCodes holds only the NfcResult name.
    companion object {
        /**
         * Deserialize object from JSON
         */
        fun fromJson(json: String) = klaxon.parse<NdefResult>(json)

        /**
         * Create a failed result from a [NfcResult], serialized to JSON
         */
        fun failure(result: NfcResult, device: Device) = NdefResult(
                success = false,
                message = "Scan Failed. ",
                device = device,
                errorCodes = listOf(result.name),
                url = null,
                mac = null,
                picc = null
            ).toJson()
    }
}
