/*
 * Builds silent-binding proofs from the device's ANDROID_ID. Requests arrive and answers leave as
 * JSON strings with device info. Registration hashes the ID with SHA-256, Base64-encodes it twice
 * and RSA-encrypts the result with the caller's public key. Verification hashes the decoded
 * challenge together with the ID hash and returns that digest plus a short prefix of the ID hash.
 */
package io.landeza.verify.sdk.handlers

import android.content.Context
import android.provider.Settings
import android.util.Base64
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.RegisterSilentBindingResponse
import io.landeza.verify.sdk.model.VerifySilentBindingResponse
import io.landeza.verify.sdk.service.EncryptionService
import org.json.JSONObject

internal class SilentBindingHandler(
    val context: Context,
    service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(context, service, permissionInterface) {

    /**
     * Throws if data is not JSON or lacks remotePublicKey, since org.json getString does not
     * default.
     */
    suspend fun registerSilentBinding(data: String): String {
        val jsonObject = JSONObject(data)
        val remotePublicKey = jsonObject.getString("remotePublicKey")
        val bindingId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val encryptionService = EncryptionService()
        // The hash is Base64-encoded, and that text is encoded again. NO_WRAP keeps both layers
        // free of line breaks.
        val hashedBindingId = Base64.encodeToString(
            Base64.encodeToString(
                encryptionService.toSha256Hash(bindingId.toByteArray()),
                Base64.NO_WRAP
            ).toByteArray(), Base64.NO_WRAP
        )
        //Encrypt Hashed bindingId with Public Key
        //Encrypted Binding Id
        val encryptedB64 =
            encryptionService.encryptWithRsa(remotePublicKey, hashedBindingId)

        val deviceInfo = getDeviceInfo()
        return RegisterSilentBindingResponse(
            true,
            encryptedDeviceId = encryptedB64,
            device = deviceInfo
        ).toJson()
    }

    suspend fun verifySilentBinding(data: String): String {
        val jsonObject = JSONObject(data)
        val challenge = jsonObject.getString("challenge")
        val bindingId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val encryptionService = EncryptionService()
        // This is the raw digest bytes, unlike the Base64 text used in registration.
        val hashedBindingId = encryptionService.toSha256Hash(bindingId.toByteArray())
        // A challenge that is not valid Base64 makes decode throw before any hashing.
        val decodedChallenge = Base64.decode(challenge, Base64.DEFAULT)
        // Challenge bytes come first and the ID hash second. Swapping them gives a different
        // digest.
        val toHash = decodedChallenge + hashedBindingId
        val signature = encryptionService.toSha256Hash(toHash)
        // Same input as hashedBindingId, so this equals that digest.
        val keyHash = encryptionService.toSha256Hash(bindingId.toByteArray())
        // Keeps the first 6 bytes of the 32-byte digest. Base64 of 6 bytes is 8 characters.
        val keyHashFirst6Char = keyHash.take(6).toByteArray()
        val signatureEncoded = Base64.encodeToString(signature, Base64.NO_WRAP)
        val keyHashEncoded = Base64.encodeToString(keyHashFirst6Char, Base64.NO_WRAP)
        val deviceInfo = getDeviceInfo()
        return VerifySilentBindingResponse(
            true,
            challengeHash = signatureEncoded,
            keyHashFirst6 = keyHashEncoded,
            device = deviceInfo
        ).toJson()
    }

    override fun dispose() {
        // Unused
    }
}
