/*
 * Intercepts WebView navigations and asks CustomSchemeService whether each URL maps to an
 * app-to-app URI; matching ones open as an external VIEW intent, and everything else loads
 * normally.
 */
package io.landeza.verify.sdk

import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import io.landeza.verify.sdk.service.CustomSchemeService

// Custom WebViewClient to handle URL redirection
class CustomSchemeWebViewClient(private val context: Context) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val customSchemeService = CustomSchemeService()
        val appToAppUri = customSchemeService.preprocessUri(request?.url, view?.context)
        if (appToAppUri != null) {
            // Redirect custom URI to the corresponding scheme
            val intent = Intent(Intent.ACTION_VIEW, appToAppUri.appToAppUri)
            context.startActivity(intent)
            // Returning true stops the WebView from loading the original URL, because the intent
            // has taken over.
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
