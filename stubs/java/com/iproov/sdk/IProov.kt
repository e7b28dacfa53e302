// Stand-in for the iProov SDK (a biometric sign-in service that cannot run here): only the members
// the SDK calls. No face is scanned; the session ends on the main looper with the outcome that its
// inputs give (it needs the camera, as the real one does), and cancelling it reports a cancel.
package com.iproov.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

object IProov {
    class Session internal constructor(private val onCancel: () -> Unit) {
        fun cancel() = onCancel()
    }
}

class IProovCallbackLauncher {

    interface Listener {
        fun onSuccess(token: String)
        fun onFailure(reason: String)
        fun onCanceled()
        fun onError(message: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Success for a token on a secure streaming URL; an error without the camera or for any other URL. */
    fun launch(context: Context, streamingUrl: String, token: String): IProov.Session {
        Handler(Looper.getMainLooper()).post {
            when {
                context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ->
                    listener?.onError("Camera permission not granted")
                !streamingUrl.startsWith("wss://") && !streamingUrl.startsWith("https://") ->
                    listener?.onError("Invalid streaming URL")
                token.isBlank() -> listener?.onFailure("Invalid token")
                else -> listener?.onSuccess(token)
            }
        }
        return IProov.Session { listener?.onCanceled() }
    }
}
