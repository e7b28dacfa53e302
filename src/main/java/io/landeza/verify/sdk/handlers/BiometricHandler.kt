/*
 * Answers biometric check, register and verify requests that arrive as JSON strings, and returns
 * each outcome as a JSON string. Register and verify first call showBiometricPopup, which suspends
 * the caller until the system prompt reports success or an error. A successful registration stores
 * a public key and credential id through StorageService. Verify later reads that pair back and
 * RSA-encrypts a caller-supplied challenge with the key. The biometricPrompt field lets dispose
 * cancel a prompt that is still open.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.BiometricError
import io.landeza.verify.sdk.model.CheckBiometricResponse
import io.landeza.verify.sdk.model.RegisterBiometricResponse
import io.landeza.verify.sdk.model.VerifyBiometricResponse
import io.landeza.verify.sdk.service.EncryptionService
import io.landeza.verify.sdk.service.StorageService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

internal class BiometricHandler(
    private val activity: Activity,
    service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(activity, service, permissionInterface) {

    private val storageService = StorageService(activity)

    /**
     * Set while a prompt is shown; dispose cancels it and resets the field to null.
     */
    private var biometricPrompt: BiometricPrompt? = null

    suspend fun checkBiometric(): String {
        val bioData = storageService.readBioPublicKey()

        // When nothing is stored, this is a one-element list holding null, not an empty list.
        val credIds = listOf(bioData?.credId)
        val di = getDeviceInfo()

        val errors = if (bioData == null) listOf("BioNoCredIds") else emptyList()
        val response = CheckBiometricResponse(bioData != null, credIds, errors, di)
        return response.toJson()
    }

    suspend fun registerBiometric(data: String): String {
        // Parsed before the prompt, so malformed JSON throws before the user is asked to
        // authenticate.
        val payload = JSONObject(data)

        // lets first do biometric authentication before processing
        // registering new one (overwriting any existing one in effect)
        if (!showBiometricPopup()) {
            val verifyErrors = listOf("BioAuthFailed")
            return BiometricError(
                false, "Registration Failed.", verifyErrors, getDeviceInfo()
            ).toJson()
        }

        // at this point, assume that prompt popup was successful
        val publicKey = payload.getString("publicKey")
        // Both getString calls throw when their field is missing, so nothing is written even
        // though the prompt succeeded.
        val credentialId = payload.getString("credentialId")

        // persist the public key and credential id
        storageService.writeBioPublicKey(publicKey, credentialId)

        return RegisterBiometricResponse(
            true, "Registration Success.", emptyList(), getDeviceInfo()
        ).toJson()
    }

    suspend fun verifyBiometric(data: String): String {
        val payload = JSONObject(data)

        if (showBiometricPopup()) {
            // from here, we assume user have passed biometric authentication
            // we read the stored public key and can now RSA encrypt
            val model = StorageService(activity).readBioPublicKey() ?: return BiometricError(
                false, "Verification Failed.", listOf("BioPublicKeyNotFound"),
                getDeviceInfo()
            ).toJson()

            val challenge = payload.getString("challenge")
            val encryptionService = EncryptionService()
            // The stored public key encrypts the challenge, so only a holder of the matching
            // private key can read it back.
            val encChallenge = encryptionService.encryptWithRsa(model.key, challenge)

            return VerifyBiometricResponse(
                true, "Verification Success",
                encChallenge, model.credId,
                emptyList(), getDeviceInfo()
            ).toJson()

        } else {
            // Biometric authentication failed or was cancelled.
            val verifyErrors = listOf("BioAuthFailed")
            return BiometricError(
                false, "Registration Failed.", verifyErrors, getDeviceInfo()
            ).toJson()
        }
    }

    private suspend fun showBiometricPopup(): Boolean =
        suspendCoroutine { cont ->
            CoroutineScope(Dispatchers.Main).launch {
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Authenticate")
                    .setNegativeButtonText("Cancel")
                    .build()

                // The cast throws unless the activity is a FragmentActivity, which BiometricPrompt
                // requires.
                biometricPrompt = BiometricPrompt(
                    activity as FragmentActivity,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            dispose()
                            cont.resume(true)
                        }

                        // Also reached when the user taps Cancel. A rejected but retryable attempt
                        // has no override, so the prompt stays open.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            dispose()
                            cont.resume(false)
                        }
                    })

                biometricPrompt?.authenticate(promptInfo)
            }
        }

    override fun dispose() {
        print("dispose called")
        // Cancels any prompt still showing, so it does not outlive the handler.
        biometricPrompt?.cancelAuthentication()
        biometricPrompt = null
    }
}
