/*
 * Connects WebAuthn-style JSON requests from JavaScript to Android's Credential Manager for
 * passkey sign-in and registration, and returns a JSON string as the result. signFido and
 * registerFido read a payload whose "params.publicKey" object holds byte fields as JSON objects
 * that map index keys to byte values. jsonObjectToBase64 turns each of these into base64url before
 * the Credential Manager request is built. Each call suspends while the system credential UI runs,
 * then wraps the returned response JSON in a success model or a JSErrorResponse that carries
 * device info.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import android.util.Base64

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.exceptions.CreateCredentialException

import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.AllowedCredentials
import io.landeza.verify.sdk.model.DataSection
import io.landeza.verify.sdk.model.DataVerify
import io.landeza.verify.sdk.model.FidoRegisterResponse
import io.landeza.verify.sdk.model.FidoVerifyRequest
import io.landeza.verify.sdk.model.FidoVerifyResponse
import io.landeza.verify.sdk.model.JSErrorResponse
import io.landeza.verify.sdk.model.JsFidoSupportModel

import kotlinx.coroutines.CancellationException

import org.json.JSONObject

internal class FidoHandler(
    private val activity: Activity,
    service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(activity, service, permissionInterface) {

    /**
     * Nothing needs releasing here, because each call creates its own CredentialManager.
     */
    override fun dispose() {
    }

    suspend fun signFido(data: String): String {
        // The JSON parsing up to the request build sits outside the try, so a missing or mistyped
        // field throws a JSONException to the caller instead of producing an error JSON.
        val jsonPayload = JSONObject(data)
        val rpId = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getString("rpId")
        val allowedCredentialsArray = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONArray("allowCredentials")
        // The map is keyed by the encoded id, so duplicate ids collapse into one entry, and the
        // type seen last wins.
        val allowedCredentialsMapTemp = mutableMapOf<String, String>()

        for (i in 0 until allowedCredentialsArray.length()){
            val credential = allowedCredentialsArray.getJSONObject(i)
            val type = credential.getString("type")
            val idObject = credential.getJSONObject("id")

            val id = jsonObjectToBase64(idObject)
            allowedCredentialsMapTemp[id] = type
        }

        // mutableMapOf keeps insertion order, so the list keeps the payload's credential order,
        // minus the duplicates.
        val allowedCredentialsMap = allowedCredentialsMapTemp.map { (id, type) ->
            AllowedCredentials(
                id = id,
                type = type
            )
        }.toList()

        // A password option is also offered. If the user picks a password, its bundle lacks the
        // authentication response key, and the call returns the error JSON.
        val getPasswordOptions: GetPasswordOption = GetPasswordOption()

        val challenge = jsonObjectToBase64(jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("challenge"))
        // The timeout is in milliseconds: 180000 is three minutes.
        val getPublicKeyCredentialOption: GetPublicKeyCredentialOption = GetPublicKeyCredentialOption(
            FidoVerifyRequest(
                challenge = challenge,
                allowCredentials = allowedCredentialsMap,
                timeout = 180000,
                userVerification = "required",
                rpID = rpId
            ).toJson()
        )

        // Get passkey from the user's public key credential provider.
        val getCredRequest = GetCredentialRequest(
            listOf(getPasswordOptions, getPublicKeyCredentialOption)
        )

        try {
            val credentialManager = CredentialManager.create(activity)
            val result = credentialManager.getCredential(
                activity,
                getCredRequest
            )

            val data = result.credential.data
            println(data)

            // A missing authentication response JSON in the credential bundle gives the same error
            // as a failed parse on the next line.
            val dataString = result.credential.data.getString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON") ?: return JSErrorResponse(message = "Verification failed", errorCode = listOf("FidoVerifyFailed"), device = getDeviceInfo()).toJson()
            val dataVerify = DataVerify.fromJson(dataString) ?: return JSErrorResponse(message = "Verification failed", errorCode = listOf("FidoVerifyFailed"), device = getDeviceInfo()).toJson()

            return FidoVerifyResponse(success = true, message = "Verification successful", data = dataVerify, device = getDeviceInfo(), emptyList()).toJson()
        } catch (e: Exception){
            // Cancellation is rethrown so a cancelled coroutine stops instead of returning an
            // error JSON.
            if (e is CancellationException) throw e
            return JSErrorResponse(
                message = e.message ?: "",
                errorCode = listOf("FidoVerifyFailed"),
                device = getDeviceInfo()
            ).toJson()
        }
    }

    /**
     * Key "i" supplies byte i, and each value is narrowed with toByte. For example,
     * {"0":1,"1":255} gives bytes 0x01, 0xFF, which encode as "Af8". Keys must be the integers 0
     * to length-1: a non-numeric key throws NumberFormatException, and a key at or above length
     * throws an index exception.
     */
    private fun jsonObjectToBase64(data: JSONObject): String{
        val mapByteArray = ByteArray(data.length())
        for (key in data.keys()){
            mapByteArray[key.toInt()] = data.getInt(key).toByte()
        }

        // DEFAULT is zero, so the effective flags are URL-safe, unpadded and unwrapped, which is
        // the base64url form WebAuthn JSON uses.
        return Base64.encodeToString(mapByteArray, Base64.DEFAULT or Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Only device info goes into the model. Credential Manager is not queried here.
     */
    suspend fun isJsFidoSupported(): String {
        return JsFidoSupportModel(device = getDeviceInfo()).toJson()
    }

    suspend fun registerFido(data: String): String {
        // As in signFido, parsing errors here happen before the try and are thrown to the caller.
        val jsonPayload = JSONObject(data)
        val challengeObject = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("challenge")
        val challenge = jsonObjectToBase64(challengeObject)
        val rpEntityName = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("rp").getString("name")
        val rpEntityId = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("rp").getString("id")

        val userIdObject = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("user").getJSONObject("id")
        val userId = jsonObjectToBase64(userIdObject)
        val userName = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("user").getString("name")
        val userDisplayName = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONObject("user").getString("displayName")

        val pubKeyCredParams = jsonPayload.getJSONObject("params").getJSONObject("publicKey").getJSONArray("pubKeyCredParams")

        // The text fields go through JSONObject.quote so that quotes or backslashes in names still
        // give valid JSON. The base64url values contain no characters that need escaping.
        // pubKeyCredParams is inserted through the array's toString unchanged. The timeout of
        // 1800000 ms is thirty minutes. The request asks for a platform authenticator with a
        // required resident key and user verification.
        val jsonString = """
                {
                  "challenge": "$challenge",
                  "rp": {
                      "name": ${JSONObject.quote(rpEntityName)},
                      "id": ${JSONObject.quote(rpEntityId)}
                  },
                  "user": {
                      "id": "$userId",
                      "name": ${JSONObject.quote(userName)},
                      "displayName": ${JSONObject.quote(userDisplayName)}
                  },
                  "pubKeyCredParams": $pubKeyCredParams,
                  "timeout": 1800000,
                  "attestation": "none",
                  "excludeCredentials": [],
                  "authenticatorSelection": {
                    "authenticatorAttachment": "platform",
                    "requireResidentKey": true,
                    "residentKey": "required",
                    "userVerification": "required"
                  }
                }
                """

        print(jsonString)

        val createPasskeyRequest = CreatePublicKeyCredentialRequest(
            requestJson = jsonString,
        )

        try {
            val credentialManager = CredentialManager.create(activity)
            val createPasskeyResponse = credentialManager.createCredential(
                activity,
                createPasskeyRequest
            )

            // A missing registration response JSON in the bundle gives the same error as a failed
            // DataSection parse.
            val dataString = createPasskeyResponse.data.getString("androidx.credentials.BUNDLE_KEY_REGISTRATION_RESPONSE_JSON") ?: return JSErrorResponse(message = "Registration Failed", errorCode = listOf("FidoRegFailed"), device = getDeviceInfo()).toJson()
            val dataSection = DataSection.fromJson(dataString) ?: return JSErrorResponse(message = "Registration Failed", errorCode = listOf("FidoRegFailed"), device = getDeviceInfo()).toJson()
            val errors = emptyList<String>()

            return FidoRegisterResponse(success = true, message = "Registration Success", data = dataSection, errorCodes = errors, device = getDeviceInfo()).toJson()
        } catch (e: Exception){
            if (e is CancellationException) throw e
            // errorMessage is a nullable CharSequence, so it is converted to String. If it is
            // null, the message falls back to "Registration Failed".
            val errorMessage = if (e is CreateCredentialException) {
                e.errorMessage?.toString()
            } else {
                e.message
            }
            return JSErrorResponse(
                message = errorMessage ?: "Registration Failed",
                errorCode = listOf("FidoRegFailed"),
                device = getDeviceInfo()
            ).toJson()
        }
    }
}
