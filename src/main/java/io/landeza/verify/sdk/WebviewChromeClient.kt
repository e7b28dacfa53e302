/*
 * Chrome client for the SDK's WebView. Popups get a throwaway WebView that sends each navigation
 * to an external browser. Page progress drives the shared loading flag. Media permission requests
 * are mapped to Android permissions, asked through the permission interface, then granted or
 * denied.
 */
package io.landeza.verify.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

 internal class WebviewChromeClient(
    private val isLoading:MutableState<Boolean>,
    private val permissionInterface:PermissionInterface,
    private val service: EztoService,
):WebChromeClient() {

    /**
     * Returning false when the view has no context tells the WebView that no window was created.
     */
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Check if the context is available
        val context = view?.context ?: return false

        // Create a new WebView to intercept URL requests for the popup window
        val newWebView = WebView(context).apply {
            // This client never loads anything itself: each navigation in the popup is handed to
            // an external browser and reported as handled.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    view?.context?.let { context ->
                        openInExternalBrowser(context, url) // Handle URL loading
                    }
                    return true // Return true to indicate the event is handled
                }
            }
        }

        // Redirect the popup request to your custom handler
        val transport = resultMsg?.obj as WebView.WebViewTransport
        // Handing the new WebView back through the transport and sending the message lets the
        // opener deliver the popup's first URL to it, which the client above then intercepts.
        transport.webView = newWebView // Assign the new WebView for popup handling
        resultMsg.sendToTarget() // Continue processing the message

        return true // Indicate the event has been handled
    }

     private fun openInExternalBrowser(context: Context?, url: String) {
         context?.let {
             val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                 addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Allow opening outside of app's task
             }
             it.startActivity(intent)
         }
     }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Loading stays true for any progress below 100; for example, 40 gives true and 100 gives
        // false.
        isLoading.value = newProgress != 100
        super.onProgressChanged(view, newProgress)
    }


    override fun onPermissionRequest(request: PermissionRequest?) {
        // The callback returns at once; the decision is made later in a main-thread coroutine,
        // where grant and deny are called.
        CoroutineScope(Dispatchers.Main).launch {
            print("permission request ${request?.resources}")
            val requiredPermissions = mutableListOf<String>()
            // A camera permission name or the video-capture resource each add one CAMERA entry,
            // and audio works the same way below, so video plus audio capture yields [CAMERA,
            // RECORD_AUDIO].
            if (request?.resources?.contains(android.Manifest.permission.CAMERA) == true) {
                requiredPermissions.add(android.Manifest.permission.CAMERA)
            }else if (request?.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true){
                requiredPermissions.add(android.Manifest.permission.CAMERA)
            }

            if (request?.resources?.contains(android.Manifest.permission.RECORD_AUDIO) == true) {
                requiredPermissions.add(android.Manifest.permission.RECORD_AUDIO)
            }else if (request?.resources?.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) == true){
                requiredPermissions.add(android.Manifest.permission.RECORD_AUDIO)
            }


            // When no mapped permission is needed, for example a protected-media-only request,
            // every requested resource is granted without asking.
            if(requiredPermissions.isEmpty()){
                request?.grant(request.resources); return@launch
            }

            // The result lists the permissions that were refused; an empty list grants the full
            // original resource array, not just the mapped ones.
            val denied = permissionInterface.requestPermission(requiredPermissions)
            if(denied.isEmpty()){
                request?.grant(request.resources)
            }
            else{
                service.onPermissionDenied(denied)
                request?.deny()
            }
        }


    }
}
