/*
 * Exercises Ezto's entry points as a host app calls them: foreground and background pushes,
 * deeplinks, the QR scanner, the forced update check and the install referrer. Each test builds a
 * HostActivity whose callbacks list records what the SDK reports, and a VerificationServer that
 * serves payloads and records deeplink requests. Started activities are inspected through the
 * host's or the scanner's shadow and, where needed, built with Robolectric to run them.
 */
package io.landeza.verify.sdk

import android.Manifest
import android.content.Intent
import android.net.Uri
import io.landeza.verify.example.HostActivity
import io.landeza.verify.example.openStartedPage
import io.landeza.verify.example.waitUntil
import io.landeza.verify.host.PlayStore
import io.landeza.verify.host.PlayStoreAppUpdates
import io.landeza.verify.host.VerificationServer
import com.google.android.play.core.install.model.AppUpdateType
import java.net.URLEncoder
import io.landeza.verify.host.qrFrame
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostCallsTest {
    private lateinit var server: VerificationServer
    private lateinit var host: HostActivity

    @Before
    fun setUp() {
        server = VerificationServer()
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // The fake Play update state outlives a test, so it is cleared along with stopping the
        // server.
        PlayStoreAppUpdates.reset()
        server.stop()
    }

    @Test
    fun pushOpensThePageWithPayloadAndKey_andASecondPushClosesTheFirst() {
        val payload = server.payload("push-1")
        // The page is started asynchronously, so the test waits. Peeking leaves the intent queued
        // for openStartedPage below.
        Ezto.getInstance().onPushReceived(host, host, mapOf("payload" to payload), "a-key")
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).peekNextStartedActivity()
        assertEquals(EztoActivity::class.java.name, intent.component!!.className)
        assertEquals(payload, intent.getStringExtra("payload"))
        assertEquals("a-key", intent.getStringExtra("encryptionKey"))

        val page = host.openStartedPage()
        // A second push while a page is open finishes that page and reports
        // onClosed(ByNewTransaction).
        Ezto.getInstance().onPushReceived(host, host, mapOf("payload" to server.payload("push-2")))
        assertTrue(waitUntil { "onClosed(ByNewTransaction)" in host.callbacks })
        assertTrue(page.isFinishing)
    }

    @Test
    fun pushWithoutPayloadIsAnInvalidPayload() {
        Ezto.getInstance().onPushReceived(host, host, mapOf("other" to "x"))
        assertTrue(waitUntil { "onError(InvalidPayload)" in host.callbacks })
        assertNull(shadowOf(host).peekNextStartedActivity())
    }

    @Test
    fun backgroundPushTakesThePayloadExtraOnce() {
        val intent = Intent().putExtra("payload", server.payload("bg-1"))
        // The payload extra is taken out of the intent. The extras become null because it was the
        // only extra, so the same intent no longer carries a payload.
        Ezto.getInstance().onBackgroundPushReceived(host, host, intent)
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(server.payload("bg-1"), shadowOf(host).nextStartedActivity.getStringExtra("payload"))
        assertNull(intent.extras)

        Ezto.getInstance().onBackgroundPushReceived(host, host, Intent().putExtra("other", "x"))
        assertTrue(waitUntil { "onError(InvalidPayload)" in host.callbacks })
    }

    @Test
    fun deeplinkIsSentToTheServerAndItsPayloadReachesTheHost() {
        // Deeplink results are reported through the service, which setUp does not set in this
        // class.
        Ezto.getInstance().service = host
        val link = Uri.parse("https://verify.example/link").buildUpon()
            .appendQueryParameter("base_url", server.url("/"))
            .appendQueryParameter("action_token", "token-1")
            .appendQueryParameter("id", "auth-7")
            .appendQueryParameter("realm_id", "realm-1").build()
        // The SDK sends the link's action_token and realm_id to base_url. The payload the server
        // answers for id auth-7 reaches the host as onTransactionRequest.
        Ezto.getInstance().onDeeplinkRequest(Intent(Intent.ACTION_VIEW, link))
        assertTrue(waitUntil { host.callbacks.any { it.startsWith("onTransactionRequest") } })
        assertEquals("onTransactionRequest({payload=${server.payload("auth-7")}})", host.callbacks.last())
        assertEquals("token-1", server.deeplinkRequests.single().getString("action_token"))
        assertEquals("realm-1", server.deeplinkRequests.single().getString("realm_id"))
    }

    @Test
    fun deeplinkMissingAValueIsInvalid_andInternalLinksAreIgnored() {
        Ezto.getInstance().service = host
        // realm_id is missing, so the link is refused as InvalidDeeplink, and by the last
        // assertion nothing reaches the server.
        val link = "https://verify.example/link?base_url=${server.url("/")}&action_token=t&id=a"
        Ezto.getInstance().onDeeplinkRequest(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertTrue(waitUntil { "onError(InvalidDeeplink)" in host.callbacks })

        Ezto.getInstance().onDeeplinkRequest(
            Intent(Intent.ACTION_VIEW, Uri.parse("io.landeza.verify.internal:/back?url=https%3A%2F%2Fa.example"))
        )
        // Nothing is expected for the return-scheme link. The test sleeps and runs the looper once
        // to give any stray work a chance before checking.
        Thread.sleep(200)
        waitUntil { true }
        assertEquals(listOf("onError(InvalidDeeplink)"), host.callbacks)
        assertTrue(server.deeplinkRequests.isEmpty())
    }

    private fun openScanner(): ScannerActivity {
        // qr-key is the encryption key that the scanner passes on to the page it opens.
        Ezto.getInstance().launchQrScanner(host, host, "qr-key")
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(ScannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun qrScannerReadsTheCodeAndOpensThePageWithIt() {
        shadowOf(host.application).grantPermissions(Manifest.permission.CAMERA)
        val scanner = openScanner()
        val payload = server.payload("qr-1")
        // Idling first lets the scanner's startup work run before a frame holding the payload's QR
        // code is delivered.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        ProcessCameraProvider.getInstance(scanner).get().deliverFrame(qrFrame(payload))
        assertTrue(waitUntil { shadowOf(scanner).peekNextStartedActivity() != null })
        val intent = shadowOf(scanner).nextStartedActivity
        assertEquals(EztoActivity::class.java.name, intent.component!!.className)
        assertEquals(payload, intent.getStringExtra("payload"))
        assertEquals("qr-key", intent.getStringExtra("encryptionKey"))
        // On a read, the scanner starts the page with the payload and key and then finishes
        // itself.
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun cameraDeniedAndRefusedByTheHostClosesTheScanner() {
        shadowOf(host.application).denyPermissions(Manifest.permission.CAMERA)
        val scanner = openScanner()
        assertTrue(waitUntil { shadowOf(scanner).lastRequestedPermission != null })
        val request = shadowOf(scanner).lastRequestedPermission
        // -1 is PERMISSION_DENIED. The host hears onPermissionDenied and
        // onError(OsCameraPermission) in either order, since containsAll is used, and then the
        // scanner closes.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertTrue(waitUntil { "onClosed(TransactionCompleted)" in host.callbacks })
        assertTrue(host.callbacks.containsAll(listOf("onPermissionDenied([android.permission.CAMERA])", "onError(OsCameraPermission)")))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun forcedUpdateStartsTheImmediateFlowAndLaterPushesAreIgnored() {
        // The fake Play store offers an immediate update, so init starts the immediate flow.
        val updates = PlayStoreAppUpdates.fake(host).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        val ezto = Ezto.getInstance()
        try {
            ezto.eztoInit(host, host, true)
            assertTrue(waitUntil { updates.isImmediateFlowVisible })
            // While the update is pending, a push starts no page.
            ezto.onPushReceived(host, host, mapOf("payload" to server.payload("after-update")))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertNull(shadowOf(host).peekNextStartedActivity())
        } finally {
            // Ezto is a process-wide singleton, so its private isUpdateAvailable flag is reset by
            // reflection. Left true, it would hold back pushes in later tests.
            Ezto::class.java.getDeclaredField("isUpdateAvailable").apply { isAccessible = true }.setBoolean(ezto, false)
        }
    }

    @Test
    fun firstRunReferrerCarryingADeeplinkSendsIt() {
        val link = Uri.parse("https://verify.example/link").buildUpon()
            .appendQueryParameter("base_url", server.url("/"))
            .appendQueryParameter("action_token", "token-2")
            .appendQueryParameter("id", "auth-9")
            .appendQueryParameter("realm_id", "realm-2").build()
        // The install referrer carries the deeplink URL-encoded in utm_source. eztoInit sends it
        // like a deeplink, and the server's payload for auth-9 reaches the host.
        PlayStore.install(host, "utm_source=" + URLEncoder.encode(link.toString(), "UTF-8") + "&utm_medium=qr")
        Ezto.getInstance().eztoInit(host, host, false)
        assertTrue(waitUntil { host.callbacks.any { it.startsWith("onTransactionRequest") } })
        assertEquals("onTransactionRequest({payload=${server.payload("auth-9")}})", host.callbacks.last())
    }
}
