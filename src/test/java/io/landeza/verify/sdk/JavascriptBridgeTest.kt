/*
 * Drives the SDK's JavaScript bridge end to end under Robolectric, calling its handlers by event
 * name as the page's script would. Each test starts a local VerificationServer, makes a
 * HostActivity the Ezto service and opens an EztoActivity with that server's payload. Synchronous
 * handlers return a JSON string that is parsed directly. Asynchronous ones answer by evaluating an
 * asyncCallback script in the WebView, which callAsync waits for and unwraps. Answers are checked
 * against the host's callbacks, the server's status log, system services, or cryptography done
 * with keys the test generates.
 */
package io.landeza.verify.sdk

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.util.Base64
import io.landeza.verify.example.HostActivity
import io.landeza.verify.example.findWebView
import io.landeza.verify.example.waitUntil
import io.landeza.verify.host.PasskeyProvider
import io.landeza.verify.host.VerificationServer
import io.landeza.verify.sdk.model.Device
import io.landeza.verify.sdk.model.VerifyBiometricResponse
import io.landeza.verify.sdk.service.EncryptionService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import java.security.KeyPairGenerator
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class JavascriptBridgeTest {
    /**
     * Recreated by setUp for every test, so no state carries from one test to the next except what
     * tearDown does not reset.
     */
    private lateinit var server: VerificationServer
    private lateinit var host: HostActivity
    private lateinit var page: EztoActivity

    @Before
    fun setUp() {
        server = VerificationServer()
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Tests later read host.callbacks and set host.pushToken on this same instance, so the
        // bridge's host calls are observable through it.
        Ezto.getInstance().service = host
        // "js-1" is the transaction id that later shows up in server.statuses, e.g.
        // "js-1:UserClosed".
        val intent = android.content.Intent(host, EztoActivity::class.java).putExtra("payload", server.payload("js-1"))
        page = Robolectric.buildActivity(EztoActivity::class.java, intent).setup().get()
        // Every bridge answer is read from the WebView's shadow, so nothing can run until the page
        // has created its WebView.
        waitUntil { page.findWebView() != null }
    }

    @After
    fun tearDown() {
        // Resets the provider that the FIDO registration test installs, and stops the server so
        // its port and recorded statuses do not leak into the next test.
        PasskeyProvider.reset()
        server.stop()
    }

    /**
     * messageHandlersWithResult returns its answer as a JSON string; data defaults to empty for
     * handlers that take no input.
     */
    private fun call(name: String, data: String = "") = JSONObject(page.javascriptHandlerService.messageHandlersWithResult(name, data))

    /** An async bridge call; [meanwhile] plays the user (or the device) until the page gets the answer. */
    private fun callAsync(name: String, data: String = "", meanwhile: () -> Unit = {}): JSONObject {
        val web = shadowOf(page.findWebView())
        val before = web.lastEvaluatedJavascript
        page.javascriptHandlerService.messageHandlersAsync(name, data)
        // meanwhile runs on every poll; assertTrue fails if waitUntil gives up before the script
        // changes.
        assertTrue(waitUntil { meanwhile(); web.lastEvaluatedJavascript != before })
        return JSONObject(web.lastEvaluatedJavascript.removePrefix("javascript:asyncCallback('$name',").removeSuffix(")"))
    }

    @Test
    fun biometricRegisterThenVerifyEncryptsTheChallengeForTheStoredKey_cancelIsBioAuthFailed() {
        // The test plays the server: the public key goes to the bridge as NO_WRAP Base64, and the
        // private key decrypts what comes back.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        // Acts only when a prompt is showing, so polls before the prompt opens do nothing.
        val approve = { if (ShadowBiometricPrompt.getCurrentPrompt() != null) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() }
        val registered = callAsync("registerBiometric", JSONObject().put("publicKey", publicKey).put("credentialId", "cred-1").toString(), approve)
        assertTrue(registered.toString(), registered.getBoolean("success"))
        val checked = call("checkBiometric")
        assertTrue(checked.getBoolean("registered"))
        assertEquals("cred-1", checked.getJSONArray("credentialIds").getString(0))

        // The handler encrypts the challenge with the registered public key; RSA PKCS#1 decryption
        // with the private key must give "challenge-42" back.
        val verified = VerifyBiometricResponse.fromJson(callAsync("verifyBiometric", JSONObject().put("challenge", "challenge-42").toString(), approve).toString())!!
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        assertEquals("challenge-42", String(cipher.doFinal(Base64.decode(verified.encryptedChallenge, Base64.DEFAULT))))
        assertEquals("cred-1", verified.credentialID)
        // The device block must survive a toJson/fromJson round trip unchanged.
        assertEquals(verified.device, Device.fromJson(verified.device.toJson()))

        // Cancelling the prompt instead of approving it must yield errorCodes[0] =
        // "BioAuthFailed".
        val cancelled = callAsync("verifyBiometric", JSONObject().put("challenge", "c").toString()) {
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) ShadowBiometricPrompt.cancelCurrentSession()
        }
        assertEquals("BioAuthFailed", cancelled.getJSONArray("errorCodes").getString(0))
    }

    @Test
    fun anEventThisVersionLacksOrDataAHandlerCannotUseIsAnsweredWithAnError() {
        // An event name the bridge does not handle answers success false on both the async and the
        // result path.
        assertFalse(callAsync("readPassportChip").getBoolean("success"))
        assertFalse(call("readPassportChip").getBoolean("success"))
        // With no "text" key, the message is org.json's own "No value for text", so the handler
        // passes the parse error's message to the page.
        assertEquals("No value for text", callAsync("copyToClipboard", "{}").getString("message"))
    }

    @Test
    fun asyncCallsAnswerThroughAsyncCallback() {
        // No script was evaluated yet in this test, so any non-null script is this call's answer.
        page.javascriptHandlerService.messageHandlersAsync("isJsFidoSupported")
        assertTrue(waitUntil { shadowOf(page.findWebView()).lastEvaluatedJavascript != null })
        val script = shadowOf(page.findWebView()).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("javascript:asyncCallback('isJsFidoSupported',{"))
    }

    @Test
    fun failureSendsUserClosedAndClosesThePage() {
        // Fire-and-forget dispatch; the effects show up as a UserClosed status for js-1 on the
        // server and onClosed(TransactionCompleted) on the host, after which the page is
        // finishing.
        page.javascriptHandlerService.messageHandlers("failure")
        assertTrue(waitUntil { "js-1:UserClosed" in server.statuses })
        assertTrue(waitUntil { "onClosed(TransactionCompleted)" in host.callbacks })
        assertTrue(page.isFinishing)
    }

    @Test
    fun pushTokenComesFromTheHost_orIsNotAvailable() {
        val answer = call("getFcmToken")
        assertEquals("example-push-token", answer.getString("pushToken"))
        assertEquals("firebase", answer.getString("pushType"))
        // With no token on the host, the handler answers with the message instead of a token.
        host.pushToken = null
        assertEquals("Token Not available", call("getFcmToken").getString("message"))
    }

    @Test
    fun biometricCheckReportsNoCredentialBeforeRegistration() {
        // With no registration made, the check reports registered false and errorCodes[0] =
        // "BioNoCredIds".
        val answer = call("checkBiometric")
        assertFalse(answer.getBoolean("registered"))
        assertEquals("BioNoCredIds", answer.getJSONArray("errorCodes").getString(0))
    }

    @Test
    fun silentBindingIsDecryptableWithTheServerKeyAndVerifiable() {
        // ANDROID_ID is fixed and read back below, so the expected binding id can be recomputed
        // from the same value.
        Settings.Secure.putString(host.contentResolver, Settings.Secure.ANDROID_ID, "5f1c2a9be07d4c13")
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val registered = call("registerSilentBinding", JSONObject().put("remotePublicKey", publicKey).toString())
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        val bindingId = String(cipher.doFinal(Base64.decode(registered.getString("encryptedDeviceId"), Base64.DEFAULT)))
        val androidId = Settings.Secure.getString(host.contentResolver, Settings.Secure.ANDROID_ID)
        val hash = EncryptionService().toSha256Hash(androidId.toByteArray())
        // Expected id: SHA-256 of the ANDROID_ID bytes, Base64-encoded, then Base64-encoded again,
        // both NO_WRAP.
        val expected = Base64.encodeToString(Base64.encodeToString(hash, Base64.NO_WRAP).toByteArray(), Base64.NO_WRAP)
        assertEquals(expected, bindingId)

        // The challenge bytes 1, 2, 3 are prepended to the 32-byte hash, so a 35-byte input is
        // hashed for challengeHash. keyHashFirst6 is the first 6 hash bytes, 8 Base64 characters.
        val challenge = byteArrayOf(1, 2, 3)
        val verified = call("verifySilentBinding", JSONObject().put("challenge", Base64.encodeToString(challenge, Base64.NO_WRAP)).toString())
        val signature = EncryptionService().toSha256Hash(challenge + hash)
        assertEquals(Base64.encodeToString(signature, Base64.NO_WRAP), verified.getString("challengeHash"))
        assertEquals(Base64.encodeToString(hash.copyOf(6), Base64.NO_WRAP), verified.getString("keyHashFirst6"))
    }

    @Test
    fun deviceDetailsCarryTheFusedLocation() {
        // The fused location shadow answers getCurrentLocation with LocationManager's last GPS
        // fix, so this permission, provider and simulated fix are what readDeviceDetails reports.
        shadowOf(page.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = page.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 25.2; longitude = 55.27; accuracy = 8f })
        val answer = callAsync("readDeviceDetails")
        assertTrue(answer.toString(), answer.getBoolean("success"))
        assertEquals(25.2, answer.getJSONObject("location").getDouble("lat"), 1e-9)
        assertEquals(55.27, answer.getJSONObject("location").getDouble("long"), 1e-9)
        assertTrue(answer.getJSONObject("time").getLong("timestamp") > 0)
    }

    @Test
    fun deviceDetailsWithoutLocationPermissionAreAFailure() {
        // On each poll, any pending permission request is answered with -1 (PERMISSION_DENIED) for
        // every requested permission. The empty grantPermissions call grants nothing.
        shadowOf(page.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        page.javascriptHandlerService.messageHandlersAsync("readDeviceDetails")
        val answered = waitUntil {
            shadowOf(page).lastRequestedPermission?.let { request ->
                shadowOf(page).grantPermissions(*emptyArray<String>())
                page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
            }
            shadowOf(page.findWebView()).lastEvaluatedJavascript != null
        }
        assertTrue(answered)
        val script = shadowOf(page.findWebView()).lastEvaluatedJavascript
        assertTrue(script, script.contains("GPS permission denied"))
        // The denial must also reach the host, listing the denied permission.
        assertTrue(host.callbacks.any { it.startsWith("onPermissionDenied([android.permission.ACCESS_FINE_LOCATION])") })
    }

    @Test
    fun clipboardNetworkAndCustomSchemes() {
        // A successful copy sets the primary clip. The failing copy with "{}" must leave the
        // previous clip untouched.
        assertTrue(call("copyToClipboard", JSONObject().put("text", "otp-123").toString()).getBoolean("success"))
        val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("otp-123", clipboard.primaryClip!!.getItemAt(0).text)
        assertFalse(call("copyToClipboard", "{}").getBoolean("success"))
        assertEquals("otp-123", clipboard.primaryClip!!.getItemAt(0).text)

        // Expects the environment's default active network to be reported as "mobile".
        assertEquals("mobile", call("getCurrentNetwork").getString("networkType"))

        val scheme = JSONObject().put("scheme", "nobody-handles-this").put("host", "x").toString()
        assertFalse(call("isCustomSchemeRegisteredOnApp", scheme).getBoolean("isCustomSchemeRegisteredOnApp"))
        val https = JSONObject().put("scheme", "https").put("host", "bank.example").toString()
        shadowOf(host.packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://bank.example")),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "bank"; name = "bank.Main" }
            }
        )
        assertTrue(call("isCustomSchemeRegisteredOnApp", https).getBoolean("isCustomSchemeRegisteredOnApp"))
    }

    @Test
    fun sekuraSessionUrlFollowsRedirects() {
        // The server's /sekura route must end in the body "session-ok" after redirects; an unknown
        // path gives the message "Request Failed".
        val answer = call("loadSekuraSessionUrl", JSONObject().put("url", server.url("/sekura")).toString())
        assertEquals("session-ok", answer.getString("result"))
        val failed = call("loadSekuraSessionUrl", JSONObject().put("url", server.url("/missing")).toString())
        assertEquals("Request Failed", failed.getString("message"))
    }

    @Test
    fun iproovRunsThroughTheSdk() {
        // With the camera granted, registerIproov must report success. The check matches the
        // answer text exactly, including the spaces in "\"success\" : true".
        shadowOf(page.application).grantPermissions(Manifest.permission.CAMERA)
        page.javascriptHandlerService.messageHandlersAsync(
            "registerIproov", JSONObject().put("streamingUrl", "wss://iproov.example").put("token", "t-1").toString()
        )
        assertTrue(waitUntil { shadowOf(page.findWebView()).lastEvaluatedJavascript != null })
        assertTrue(shadowOf(page.findWebView()).lastEvaluatedJavascript.contains("\"success\" : true"))
    }

    @Test
    fun iproovWithTheCameraDeniedIsAFailure() {
        shadowOf(page.application).denyPermissions(Manifest.permission.CAMERA)
        // Denies whatever permission request is pending. It runs both while waiting for the answer
        // and afterwards, because the request may come at either point.
        val deny: () -> Unit = {
            shadowOf(page).lastRequestedPermission?.let { request ->
                shadowOf(page).grantPermissions(*emptyArray<String>())
                page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
            }
        }
        val answer = callAsync("verifyIproov", JSONObject().put("streamingUrl", "wss://iproov.example").put("token", "t-2").toString(), deny)
        assertFalse(answer.getBoolean("success"))
        // The host must be told of the camera denial, listing the denied permission.
        assertTrue(waitUntil { deny(); "onPermissionDenied([android.permission.CAMERA])" in host.callbacks })
    }

    /**
     * Encodes bytes as a JSON object keyed by index with unsigned values, e.g. byteArrayOf(7, -56)
     * becomes {"0":7,"1":200}.
     */
    private fun bytesObject(bytes: ByteArray) = JSONObject().apply { bytes.forEachIndexed { i, b -> put("$i", b.toInt() and 0xFF) } }

    /**
     * WebAuthn-style creation options wrapped under "params"; alg -7 is COSE ES256, matching the
     * EC key and SHA256withECDSA check below.
     */
    private fun fidoRegistration(challenge: ByteArray) = JSONObject().put("params", JSONObject().put("publicKey", JSONObject()
        .put("challenge", bytesObject(challenge))
        .put("rp", JSONObject().put("name", "Bank").put("id", "bank.example"))
        .put("user", JSONObject().put("id", bytesObject(byteArrayOf(7, 8, 9))).put("name", "ana").put("displayName", "Ana"))
        .put("pubKeyCredParams", org.json.JSONArray().put(JSONObject().put("type", "public-key").put("alg", -7))))).toString()

    /**
     * Assertion options whose allowCredentials holds the one credential id to sign with.
     */
    private fun fidoSignIn(challenge: ByteArray, credentialId: ByteArray) = JSONObject().put("params", JSONObject().put("publicKey", JSONObject()
        .put("rpId", "bank.example").put("challenge", bytesObject(challenge))
        .put("allowCredentials", org.json.JSONArray().put(JSONObject().put("type", "public-key").put("id", bytesObject(credentialId)))))).toString()

    @Test
    fun fidoRegistersAPasskeyAndSignsTheChallengeWithIt() {
        // Without an installed provider, both FIDO calls fail (see fidoWithoutAProviderFails).
        PasskeyProvider.install()
        val registered = callAsync("registerFido", fidoRegistration(ByteArray(32) { it.toByte() }))
        assertTrue(registered.toString(), registered.getBoolean("success"))
        val credential = registered.getJSONObject("data")
        // Credential ids, keys and response fields travel as unpadded, unwrapped URL-safe Base64.
        val urlSafe = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val publicKey = java.security.KeyFactory.getInstance("EC").generatePublic(
            java.security.spec.X509EncodedKeySpec(Base64.decode(credential.getJSONObject("response").getString("publicKey"), urlSafe)))

        // Bytes 200 to 231 wrap to negative values in toByte; bytesObject masks them back to 200
        // to 231.
        val challenge = ByteArray(32) { (200 + it).toByte() }
        val signed = callAsync("signFido", fidoSignIn(challenge, Base64.decode(credential.getString("id"), urlSafe)))
        assertTrue(signed.toString(), signed.getBoolean("success"))
        val response = signed.getJSONObject("data").getJSONObject("response")
        val clientData = Base64.decode(response.getString("clientDataJSON"), urlSafe)
        assertEquals(Base64.encodeToString(challenge, urlSafe), JSONObject(String(clientData)).getString("challenge"))
        // An assertion signature covers authenticatorData followed by SHA-256 of clientDataJSON,
        // verified with the registered public key.
        val verifier = java.security.Signature.getInstance("SHA256withECDSA").apply {
            initVerify(publicKey)
            update(Base64.decode(response.getString("authenticatorData"), urlSafe) + java.security.MessageDigest.getInstance("SHA-256").digest(clientData))
        }
        assertTrue(verifier.verify(Base64.decode(response.getString("signature"), urlSafe)))
    }

    @Test
    fun fidoWithoutAProviderFails() {
        // These errors sit under "error_code", not the "errorCodes" key the biometric handlers
        // use.
        assertEquals("FidoRegFailed", callAsync("registerFido", fidoRegistration(ByteArray(32))).getJSONArray("error_code").getString(0))
        assertEquals("FidoVerifyFailed", callAsync("signFido", fidoSignIn(ByteArray(32), ByteArray(16))).getJSONArray("error_code").getString(0))
    }
}
