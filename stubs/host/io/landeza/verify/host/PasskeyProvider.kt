/*
 * Stand-in for the device's credential service and a passkey provider enabled in it (a sign-in
 * service, as a password manager is on a device); these machines have neither. On Android 14 and
 * later androidx.credentials goes through the framework's CredentialManager, so a Robolectric
 * shadow of it (registered in robolectric.properties) is the seam: with no provider enabled it
 * answers as the framework does when nothing can serve the request; PasskeyProvider.install
 * enables the provider, which makes ES256 passkeys: registration answers the WebAuthn registration
 * JSON ("none" attestation), sign-in signs authenticatorData and the client data hash with the
 * passkey's private key.
 */
package io.landeza.verify.host

import android.content.Context
import android.credentials.CreateCredentialException
import android.credentials.CreateCredentialRequest
import android.credentials.CreateCredentialResponse
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.ByteArrayOutputStream
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.util.concurrent.Executor

/** The framework's credential service: requests go to the passkey provider when it is enabled. */
@Implements(CredentialManager::class)
class CredentialService {
    /**
     * The cancellation signal is ignored here and no UI shows, where the framework's
     * CredentialManager cancels a request once it is signalled.
     */
    @Implementation
    fun createCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: OutcomeReceiver<CreateCredentialResponse, CreateCredentialException>
    ) {
        val json = request.credentialData.getString(REQUEST_JSON)
        if (!PasskeyProvider.enabled || request.type != PUBLIC_KEY || json == null) {
            return executor.execute { callback.onError(CreateCredentialException(CreateCredentialException.TYPE_NO_CREATE_OPTIONS, "No provider")) }
        }
        val response = Bundle().apply { putString(REGISTRATION_JSON, PasskeyProvider.register(JSONObject(json))) }
        executor.execute { callback.onResult(CreateCredentialResponse(response)) }
    }

    @Implementation
    fun getCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val json = request.credentialOptions.firstOrNull { it.type == PUBLIC_KEY }?.credentialRetrievalData?.getString(REQUEST_JSON)
        val answer = json?.takeIf { PasskeyProvider.enabled }?.let { PasskeyProvider.signIn(JSONObject(it)) }
            ?: return executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credential")) }
        val credential = Credential(PUBLIC_KEY, Bundle().apply { putString(AUTHENTICATION_JSON, answer) })
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    companion object {
        private const val PUBLIC_KEY = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"
        private const val REQUEST_JSON = "androidx.credentials.BUNDLE_KEY_REQUEST_JSON"
        private const val REGISTRATION_JSON = "androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON"
        private const val AUTHENTICATION_JSON = "androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON"
    }
}

object PasskeyProvider {
    private class Passkey(val id: ByteArray, val rpId: String, val userId: String, val keys: KeyPair, var counter: Int = 0)

    private val passkeys = mutableListOf<Passkey>()
    var enabled = false
        private set

    /** Enables the provider in the credential service, as a user does in the device's settings. */
    fun install() {
        enabled = true
    }

    /** Disabled again, with no passkeys, for the next run. */
    fun reset() {
        enabled = false
        passkeys.clear()
    }

    /** Makes a passkey for the WebAuthn creation options; the registration response JSON. */
    fun register(options: JSONObject): String {
        // Here excludeCredentials and pubKeyCredParams are never read, so the key is always ES256;
        // a WebAuthn authenticator refuses to register when a listed credential exists or ES256 is
        // not offered.
        val rpId = options.getJSONObject("rp").getString("id")
        val passkey = Passkey(
            ByteArray(16).also { SecureRandom().nextBytes(it) }, rpId, options.getJSONObject("user").getString("id"),
            KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        )
        passkeys += passkey
        val clientData = clientData("webauthn.create", options.getString("challenge"), rpId)
        val authData = sha256(rpId.toByteArray()) + byte(0x45) + ByteArray(4) + ByteArray(16) +
            byteArrayOf(0, passkey.id.size.toByte()) + passkey.id + coseKey(passkey.keys.public as ECPublicKey)
        val attestation = cborMap(3) + cborText("fmt") + cborText("none") + cborText("attStmt") + cborMap(0) +
            cborText("authData") + cborBytes(authData)
        return credential(passkey).put(
            "response", JSONObject()
                .put("clientDataJSON", b64(clientData))
                .put("attestationObject", b64(attestation))
                .put("transports", JSONArray().put("internal"))
                .put("authenticatorData", b64(authData))
                .put("publicKeyAlgorithm", -7)
                .put("publicKey", b64(passkey.keys.public.encoded))
        ).toString()
    }

    /** Signs in with a passkey the request allows; the authentication response JSON, or null without one. */
    fun signIn(options: JSONObject): String? {
        // Here allowCredentials must be present, since getJSONArray throws without it and the
        // throw is not turned into an error callback; WebAuthn lets it be left out.
        val allowed = options.getJSONArray("allowCredentials").let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("id") } }
        val passkey = passkeys.lastOrNull { it.rpId == options.getString("rpId") && (allowed.isEmpty() || b64(it.id) in allowed) }
            ?: return null
        passkey.counter++
        val clientData = clientData("webauthn.get", options.getString("challenge"), passkey.rpId)
        val authData = sha256(passkey.rpId.toByteArray()) + byte(0x05) +
            byteArrayOf((passkey.counter shr 24).toByte(), (passkey.counter shr 16).toByte(), (passkey.counter shr 8).toByte(), passkey.counter.toByte())
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(passkey.keys.private)
            update(authData + sha256(clientData))
            sign()
        }
        val json = credential(passkey).put(
            "response", JSONObject()
                .put("clientDataJSON", b64(clientData))
                .put("authenticatorData", b64(authData))
                .put("signature", b64(signature))
                .put("userHandle", passkey.userId)
        )
        return json.toString()
    }

    private fun credential(passkey: Passkey) = JSONObject()
        .put("id", b64(passkey.id)).put("rawId", b64(passkey.id)).put("type", "public-key")
        .put("authenticatorAttachment", "platform").put("clientExtensionResults", JSONObject())

    private fun clientData(type: String, challenge: String, rpId: String) =
        JSONObject().put("type", type).put("challenge", challenge).put("origin", "https://$rpId").toString().toByteArray()

    /** The passkey's public key as a COSE_Key: EC2, ES256, P-256, x and y. */
    private fun coseKey(key: ECPublicKey): ByteArray {
        fun coordinate(v: java.math.BigInteger) = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
        return cborMap(5) + byteArrayOf(0x01, 0x02, 0x03, 0x26, 0x20, 0x01, 0x21) + cborBytes(coordinate(key.w.affineX)) +
            byte(0x22) + cborBytes(coordinate(key.w.affineY))
    }

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)
    private fun byte(v: Int) = byteArrayOf(v.toByte())
    private fun cborMap(size: Int) = byte(0xA0 + size)
    private fun cborText(text: String) = byte(0x60 + text.length) + text.toByteArray()
    private fun cborBytes(bytes: ByteArray) = ByteArrayOutputStream().apply {
        if (bytes.size < 24) write(0x40 + bytes.size) else if (bytes.size < 256) write(byteArrayOf(0x58, bytes.size.toByte())) else write(byteArrayOf(0x59, (bytes.size shr 8).toByte(), bytes.size.toByte()))
        write(bytes)
    }.toByteArray()
}
