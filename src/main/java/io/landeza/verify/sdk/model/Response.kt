/*
 * Holds a WebAuthn attestation-style registration response, including the credential public key
 * and its algorithm.
 */
package io.landeza.verify.sdk.model

data class Response(
    val clientDataJSON: String,
    val attestationObject: String,
    val transports: List<String>,
    val authenticatorData: String,
    val publicKeyAlgorithm: Long,
    val publicKey: String
)
