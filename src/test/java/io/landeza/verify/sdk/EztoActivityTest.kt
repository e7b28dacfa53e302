/*
 * Drives the verification page, EztoActivity, under Robolectric against a local
 * VerificationServer, checking what it loads, what it reports to the server and which callbacks
 * reach the host. Each test builds a HostActivity, which records every callback as a string in
 * host.callbacks, and makes it Ezto's service. open() starts a page from a payload and an optional
 * key, and loadedUrl() waits for its first WebView load. Assertions compare those callback strings
 * and the server's statuses, whose entries read as "<id>:<status>".
 */
package io.landeza.verify.sdk

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.KeyEvent
import io.landeza.verify.example.HostActivity
import io.landeza.verify.example.findWebView
import io.landeza.verify.example.waitUntil
import io.landeza.verify.host.VerificationServer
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EztoActivityTest {
    private lateinit var server: VerificationServer
    private lateinit var host: HostActivity

    @Before
    fun setUp() {
        server = VerificationServer()
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Set before any page opens, so the SDK's reports land in host.callbacks.
        Ezto.getInstance().service = host
    }

    @After
    fun tearDown() = server.stop()

    private fun open(payload: String?, key: String? = null): EztoActivity {
        val intent = Intent(host, EztoActivity::class.java).putExtra("payload", payload).putExtra("encryptionKey", key)
        return Robolectric.buildActivity(EztoActivity::class.java, intent).setup().get()
    }

    private fun loadedUrl(page: EztoActivity): String? {
        // The page may load after setup() returns, so this polls until the shadow WebView reports
        // a loaded URL and then reads it.
        waitUntil { page.findWebView()?.let { shadowOf(it).lastLoadedUrl } != null }
        return page.findWebView()?.let { shadowOf(it).lastLoadedUrl }
    }

    @Test
    fun plainPayloadRegistersSendsStartedLoadsThePageAndServerEventsReachTheHost() {
        val page = open(server.payload("plain-1"))
        assertEquals(server.url("/page/plain-1"), loadedUrl(page))
        assertTrue(server.awaitRegistration("plain-1"))
        assertTrue(waitUntil { "plain-1:Started" in server.statuses })

        // Socket events pass through SocketService.onMessage. A result becomes onResult(reqId,
        // authReqId), and a transactionRequest becomes onTransactionRequest with a one-entry map
        // printed as {payload=…}.
        server.sendResult("plain-1", "plain-1", "auth-1")
        assertTrue(waitUntil { "onResult(plain-1, auth-1)" in host.callbacks })
        server.sendTransactionRequest("plain-1", server.payload("next-1"))
        assertTrue(waitUntil { "onTransactionRequest({payload=${server.payload("next-1")}})" in host.callbacks })
    }

    @Test
    fun encryptedPayloadIsDecryptedWithTheKey() {
        // The same Base64 key encrypts the payload on the server side and goes to the page as its
        // encryptionKey extra.
        val key = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="
        val page = open(server.encryptedPayload("enc-1", key), key)
        assertEquals(server.url("/page/enc-1"), loadedUrl(page))
        assertTrue(waitUntil { "enc-1:Started" in server.statuses })
    }

    private fun assertRefused(payload: String?, key: String?, error: String) {
        val page = open(payload, key)
        // Waiting for the close first lets the next line check the full ordered list: exactly one
        // onError, then the close. Clearing it lets each call in one test start empty.
        assertTrue(waitUntil { "onClosed(TransactionCompleted)" in host.callbacks })
        assertEquals(listOf("onError($error)", "onClosed(TransactionCompleted)"), host.callbacks)
        assertTrue(page.isFinishing)
        host.callbacks.clear()
    }

    @Test
    fun refusedPayloadsReportTheirErrorAndClose() {
        assertRefused(null, null, "InvalidPayload")
        assertRefused("{not json", null, "InvalidPayload")
        assertRefused(server.payload("x").replace("qv_auth", "other"), null, "InvalidPayload")
        // The two encrypted cases open the page with no key, then with a string other than the one
        // used to encrypt. Both are reported as MissingEncryptionKey.
        assertRefused(server.encryptedPayload("x", "AAECAwQFBgcICQoLDA0ODw=="), null, "MissingEncryptionKey")
        assertRefused(server.encryptedPayload("x", "AAECAwQFBgcICQoLDA0ODw=="), "c2hvcnQ=", "MissingEncryptionKey")
    }

    @Test
    fun unreachableSocketIsASocketConnectionFailure() {
        val payload = server.payload("gone").replace(Regex("ws:[^\"]*socket"), "ws:\\\\/\\\\/127.0.0.1:1\\\\/socket")
        assertRefused(payload, null, "SocketConnectionFailed")
    }

    /** Clicks the close dialog's button with this text, through the dialog's Compose semantics. */
    private fun clickDialogButton(text: String) {
        // Polls for a showing dialog and collects every Compose root under its decor view. It then
        // searches each semantics tree depth first for a node with exactly this text and an
        // OnClick action; firstNotNullOf throws if there is none. Idling afterwards runs what the
        // click posted.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun roots(view: View): List<RootForTest> =
            (if (view is RootForTest) listOf(view) else emptyList<RootForTest>()) +
                (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())
        fun find(node: SemanticsNode): SemanticsNode? =
            if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && node.config.contains(SemanticsActions.OnClick)) node
            else node.children.firstNotNullOfOrNull { find(it) }
        val button = roots(ShadowDialog.getLatestDialog().window!!.decorView).firstNotNullOf { find(it.semanticsOwner.rootSemanticsNode) }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backAsksBeforeClosing_noKeepsThePage_yesClosesIt() {
        val page = open(server.payload("back-1"))
        loadedUrl(page)
        // Back is consumed and only opens the dialog, setting isBack. No clears the flag and
        // leaves the page open. Yes reports UserClosed to the server and onClosed(ByUser) to the
        // host, and the page finishes.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(page.isBack)
        clickDialogButton("No")
        assertFalse(page.isBack)
        assertFalse(page.isFinishing)

        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        clickDialogButton("Yes")
        assertTrue(waitUntil { "back-1:UserClosed" in server.statuses })
        assertTrue(waitUntil { "onClosed(ByUser)" in host.callbacks })
        assertTrue(page.isFinishing)
    }

    @Test
    fun returnLinkLoadsItsUrlInThePage() {
        val intent = Intent(host, EztoActivity::class.java).putExtra("payload", server.payload("ret-1"))
        // The controller is kept so that newIntent reaches the page that is already open.
        val controller = Robolectric.buildActivity(EztoActivity::class.java, intent).setup()
        val page = controller.get()
        loadedUrl(page)
        val back = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("io.landeza.verify.internal:/back?url=https%3A%2F%2Fbank.example%2Fdone"))
        controller.newIntent(back)
        assertEquals("https://bank.example/done", shadowOf(page.findWebView()).lastLoadedUrl)
    }

    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private class PageRequest(private val resource: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin() = android.net.Uri.parse("https://bank.example")
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun pageLinksPopupsAndMediaRequests() {
        val page = open(server.payload("links-1"))
        loadedUrl(page)
        val web = page.findWebView()!!
        val chrome = shadowOf(web).webChromeClient
        val client = shadowOf(web).webViewClient

        val transport = web.WebViewTransport()
        // The transport travels as the message's obj. A true result means the popup was accepted
        // and transport.webView was set. The popup's own client then sends its first link out as a
        // started activity instead of loading it.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }))
        assertTrue(shadowOf(transport.webView).webViewClient.shouldOverrideUrlLoading(transport.webView, link("https://help.example/faq")))
        assertEquals("https://help.example/faq", shadowOf(page).nextStartedActivity.dataString)

        // A non-web scheme is handed to another app: the call returns true and an activity starts
        // with the link as its data. An https link stays in the WebView and returns false.
        assertTrue(client.shouldOverrideUrlLoading(web, link("bankapp://pay?ref=1")))
        assertEquals("bankapp://pay?ref=1", shadowOf(page).nextStartedActivity.dataString)
        assertFalse(client.shouldOverrideUrlLoading(web, link("https://bank.example/next")))

        shadowOf(page.application).grantPermissions(android.Manifest.permission.CAMERA)
        val camera = PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(camera)
        assertTrue(waitUntil { camera.granted != null })

        shadowOf(page.application).denyPermissions(android.Manifest.permission.RECORD_AUDIO)
        val microphone = PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(microphone)
        assertTrue(waitUntil {
            // Each poll answers the page's latest runtime request with -1, PERMISSION_DENIED,
            // until the web request is denied. The host then hears onPermissionDenied with the
            // refused permission.
            shadowOf(page).lastRequestedPermission?.let { page.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(-1)) }
            microphone.denied
        })
        assertTrue("onPermissionDenied([android.permission.RECORD_AUDIO])" in host.callbacks)
    }

    @Test
    fun finishSlidesDownAndStopsTheRunningJob() {
        val page = open(server.payload("fin-1"))
        loadedUrl(page)
        shadowOf(page.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true)
        val nfc = shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(page)).apply { setEnabled(true) }
        // The same NFC job is started twice before the looper runs, and reader mode is on
        // afterwards.
        page.javascriptHandlerService.messageHandlersAsync("getSdmNdef")
        page.javascriptHandlerService.messageHandlersAsync("getSdmNdef")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nfc.isInReaderMode)

        // finish() sets the slide animations and must stop the job. After 15 seconds of looper
        // time, reader mode is off and no answer was ever evaluated as JavaScript in the WebView.
        page.finish()
        assertEquals(R.anim.slide_in_up, shadowOf(page).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.slide_out_down, shadowOf(page).pendingTransitionExitAnimationResourceId)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15))
        assertFalse(nfc.isInReaderMode)
        assertEquals(null, shadowOf(page.findWebView()).lastEvaluatedJavascript)
    }
}
