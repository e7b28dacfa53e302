/*
 * Drives the SDK end to end under Robolectric, with HostActivity as both the context and the
 * EztoService, recording every callback as a line in callbacks. The run initialises the SDK and
 * delivers a push whose payload the server built. It then opens the EztoActivity that the host
 * started and waits for the page load and the server's statuses. Next it lets the server send a
 * result and calls the page's bridge handlers directly. Between stages waitUntil steps the main
 * looper, because posted work and main-thread coroutines run only when it is idled.
 */
package io.landeza.verify.example

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import io.landeza.verify.host.CardReaderNfcAdapter
import io.landeza.verify.host.Ntag424Card
import io.landeza.verify.host.VerificationServer
import io.landeza.verify.sdk.Ezto
import io.landeza.verify.sdk.EztoActivity
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.model.GetTokenModel
import io.landeza.verify.sdk.model.PushSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The example host app: an Activity that implements EztoService and prints each callback.
 */
class HostActivity : FragmentActivity(), EztoService {
    /**
     * Lines in arrival order; the run's checks match them with startsWith, so each recorded line
     * must begin with its callback's name.
     */
    val callbacks = mutableListOf<String>()

    private fun record(line: String) {
        callbacks.add(line)
        println("host <- $line")
    }

    /** The push token the host hands out; null when it has none. */
    var pushToken: GetTokenModel? = GetTokenModel("example-push-token", PushSupport.firebase)

    /**
     * Records the request, then returns the current token, which is null when the host has none.
     */
    override suspend fun onPushTokenRequest(): GetTokenModel? = pushToken.also { record("onPushTokenRequest") }

    override fun onResult(reqId: String, authReqId: String) = record("onResult($reqId, $authReqId)")

    override suspend fun onPermissionDenied(deniedPermissions: List<String>): Boolean {
        record("onPermissionDenied($deniedPermissions)")
        // Returning false refuses to let the flow go on without the denied permissions.
        return false
    }

    override fun onError(error: ErrorCode) = record("onError($error)")

    override fun onClosed(reason: CloseReason) = record("onClosed($reason)")

    override fun onTransactionRequest(payload: Map<String, String>) = record("onTransactionRequest($payload)")
}

/** Runs the main looper until the condition holds (at most ten seconds). */
fun waitUntil(condition: () -> Boolean): Boolean {
    // The deadline is ten seconds of wall-clock time. The looper is idled before every check, so a
    // condition that holds after the first idle returns at once.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        // Gives other threads, such as the server and IO work, time to progress between checks.
        Thread.sleep(20)
    }
    // Callers ignore this false and carry on, so a timeout shows up only as a later failure.
    return false
}

/** The WebView a page shows, if it shows one. */
fun Activity.findWebView(): WebView? {
    // Depth-first search that returns the first WebView in child order.
    fun search(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
        else -> null
    }
    return search(window.decorView)
}

/** Opens the page that the host's last startActivity asked for. */
fun HostActivity.openStartedPage(): EztoActivity {
    // Peeking leaves the intent queued, and nextStartedActivity then takes it.
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    val intent = shadowOf(this).nextStartedActivity
    // setup() drives the activity through create, start and resume, so its content is composed.
    return Robolectric.buildActivity(EztoActivity::class.java, intent).setup().get()
}

/**
 * The start of the example: `mvn -q test -Dtest=ExampleHostApp` (README). It starts the stand-in
 * server, initialises the SDK, receives a push, lets the server send its result, and answers the
 * page's bridge as the web page would, registering a simulated NFC card on the way.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {
    @Test
    fun run() {
        val server = VerificationServer()
        println("example: verification server stand-in on ${server.url("/")}")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val ezto = Ezto.getInstance()

        println("example: eztoInit(forceUpdate = false)")
        // The host is passed as both the context and the listener.
        ezto.eztoInit(host, host, false)

        val payload = server.payload("example-request")
        println("example: onPushReceived with $payload")
        // receivePush starts EztoActivity from the host activity, so the intent gets no NEW_TASK
        // flag.
        ezto.onPushReceived(host, host, mapOf("payload" to payload))
        val page = host.openStartedPage()
        // A URL is loaded only once the page has its payload and the old cookies are gone.
        waitUntil { page.findWebView()?.let { shadowOf(it).lastLoadedUrl } != null }
        println("example: the page loaded ${shadowOf(page.findWebView()).lastLoadedUrl}")
        waitUntil { server.statuses.isNotEmpty() }
        println("example: server got the statuses ${server.statuses}")

        // A result can be sent only after the page has registered for this request id.
        server.awaitRegistration("example-request")
        server.sendResult("example-request", "example-request", "auth-42")
        waitUntil { host.callbacks.any { it.startsWith("onResult") } }

        // The handlers are called from Kotlin, just as the page's JavaScript would call them.
        val bridge = page.javascriptHandlerService
        println("example: page asks isEventSupported -> ${bridge.messageHandlersWithResult("isEventSupported")}")
        println("example: page asks getFcmToken -> ${bridge.messageHandlersWithResult("getFcmToken")}")
        println("example: an NTAG 424 DNA card (stand-in) in the field, NFC on")
        // NfcAdapter.getDefaultAdapter needs the NFC feature on the device.
        shadowOf(host.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        (shadowOf(NfcAdapter.getDefaultAdapter(page)) as CardReaderNfcAdapter).setEnabled(true)
        CardReaderNfcAdapter.inField = Ntag424Card()
        val keys = "{\"currentKey\": \"AAAAAAAAAAAAAAAAAAAAAA==\", \"newKey\": \"AQIDBAUGBwgJCgsMDQ4PEA==\"}"
        // The async handler answers by evaluating JavaScript in the WebView. That reply is read
        // later from lastEvaluatedJavascript.
        bridge.messageHandlersAsync("registerEztoPass", keys)
        // Each call moves the looper clock on one second, so delayed card steps get five seconds
        // in all.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        println("example: page asks registerEztoPass -> ${shadowOf(page.findWebView()).lastEvaluatedJavascript}")
        println("example: page sends success")
        // The success event is expected to close the page, which shows up as onClosed.
        bridge.messageHandlers("success")
        waitUntil { host.callbacks.any { it.startsWith("onClosed") } }
        println("example: page finishing = ${page.isFinishing}")
        server.stop()
    }
}
