/*
 * Holds the parts of a WebAuthn-style assertion needed to check its signature.
 */
package io.landeza.verify.sdk.model

data class ResponseVerify(
    val clientDataJSON: String,
    val authenticatorData: String,
    val signature: String,
    val userHandle: String
)
