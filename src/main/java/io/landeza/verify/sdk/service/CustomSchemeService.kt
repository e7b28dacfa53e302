package io.landeza.verify.sdk.service

import android.content.Context
import android.net.Uri

/**
 * App-to-app links: a page link with a scheme of its own goes to the app that handles it, and that
 * app comes back through a link of the SDK's own scheme carrying the page to load.
 */
class CustomSchemeService {

    data class AppToAppUri(val appToAppUri: Uri)

    /** The link to hand to another app, or null when the WebView loads it itself. */
    fun preprocessUri(uri: Uri?, context: Context?): AppToAppUri? {
        /**
         * The scheme is compared in lower case. A null uri, or one without a scheme, stays in the
         * WebView.
         */
        val scheme = uri?.scheme?.lowercase() ?: return null
        if (scheme in WEB_SCHEMES) return null
        return AppToAppUri(uri)
    }

    /** For `io.landeza.verify.internal:…?url=<page>` links, the page to load; else null. */
    fun postProcessUri(uri: Uri?): Uri? {
        if (uri?.scheme != RETURN_SCHEME) return null
        val url = uri.toString().substringAfter("url=", "")
        return if (url.isEmpty()) null else Uri.parse(Uri.decode(url))
    }

    private companion object {
        val WEB_SCHEMES = setOf("http", "https", "about", "data", "javascript", "blob", "file")
        const val RETURN_SCHEME = "io.landeza.verify.internal"
    }
}
