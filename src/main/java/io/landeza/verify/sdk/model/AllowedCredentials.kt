package io.landeza.verify.sdk.model

data class AllowedCredentials(
    val id: String,
    val type: String
) {
    /**
     * Serializes both fields, id and type, as a JSON object.
     */
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = klaxon.parse<AllowedCredentials>(json)
    }
}
