package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * Whether the page's text was put on the clipboard.
 */
data class CopyToClipboardResponse(
    val success: Boolean,
) {
    // Serialized as an object with a single success field.
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<CopyToClipboardResponse>(json)
    }
}
