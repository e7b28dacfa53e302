/*
 * Pairs a key string with a credId string.
 */
package io.landeza.verify.sdk.model

data class PublicKeyModel(
    val key: String,
    val credId: String
)
