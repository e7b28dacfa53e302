/*
 * Composes the WebView that shows the transaction's page. On first composition it clears every
 * cookie. Only after the removal callback sets isCookieDeleted, and the payload is non-null, does
 * the WebView get built. The build registers the bridge, hands the WebView to the bridge service
 * and loads the payload's URL. The chrome client drives isLoading, which shows a loading text over
 * the WebView.
 */
package io.landeza.verify.sdk

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.landeza.verify.sdk.handlers.JavascriptHandlerService
import io.landeza.verify.sdk.model.UnEncryptedDataPayload

/** Name under which the page reaches the JavaScript bridge. */
const val JAVASCRIPT_INTERFACE = "EztoHandler"

/**
 * The page's WebView: once the payload is there and the cookies of earlier sessions are gone, it
 * loads the payload's page with the JavaScript bridge; dimmed while the bottom sheet shows, with a
 * progress bar while a page loads.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun WebviewSection(
    isSheetHidden: Boolean,
    payload: UnEncryptedDataPayload?,
    service: EztoService,
    permissionInterface: PermissionInterface,
    javascriptHandlerService: JavascriptHandlerService,
) {
    // Starts as true so the text shows until the chrome client reports otherwise.
    val isLoading = remember { mutableStateOf(true) }
    val isCookieDeleted = remember { mutableStateOf(false) }
    // The Unit key runs the removal once while this composable stays in the composition.
    LaunchedEffect(Unit) {
        CookieManager.getInstance().removeAllCookies(CookieDeletedCallback(isCookieDeleted))
    }
    // Returns with nothing drawn until both conditions hold; each state change recomposes and
    // checks again.
    if (payload == null || !isCookieDeleted.value) return

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory builds the WebView once; recompositions only swap the modifier, dimming it
        // while the sheet shows.
        AndroidView(
            modifier = if (isSheetHidden) Modifier.fillMaxSize() else Modifier.fillMaxSize().graphicsLayer(WebviewAlphaLayer),
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.setSupportMultipleWindows(true)
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    webChromeClient = WebviewChromeClient(isLoading, permissionInterface, service)
                    webViewClient = CustomSchemeWebViewClient(context)
                    // The bridge is registered before the load, so scripts on the first page can
                    // find it as EztoHandler.
                    addJavascriptInterface(javascriptHandlerService, JAVASCRIPT_INTERFACE)
                    javascriptHandlerService.setWebview(this)
                    loadUrl(payload.data.url)
                }
            }
        )
        if (isLoading.value) {
            Text("Loading…", modifier = Modifier.fillMaxWidth().padding(16.dp), textAlign = TextAlign.Center)
        }
    }
}
