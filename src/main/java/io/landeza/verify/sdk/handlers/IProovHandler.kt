package io.landeza.verify.sdk.handlers

import android.Manifest
import android.content.Context

import com.iproov.sdk.IProov
import com.iproov.sdk.IProovCallbackLauncher

import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.GenericError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

import kotlin.coroutines.resume

class IProovHandler(
    val context: Context,
    service: EztoService,
    permissionInterface: PermissionInterface
): JsHandler(context, service, permissionInterface) {

    private lateinit var session: IProov.Session

    override fun getRequiredPermissions(): List<String> {
        return listOf(Manifest.permission.CAMERA)
    }

    suspend fun register(data: String): String {
        return initIproov(data)
    }

    suspend fun verify(data: String): String {
        return initIproov(data)
    }

    /**
     * Suspends until the listener or the permission check resumes with a JSON result string.
     */
    private suspend fun initIproov(data: String): String = suspendCancellableCoroutine { cont ->
        // getString throws if either key is missing, failing the coroutine before any session
        // starts.
        val json = JSONObject(data)
        val streamingUrl = json.getString("streamingUrl")
        val token = json.getString("token")

        val iProovCallbackLauncher = IProovCallbackLauncher()
        val listener = IProovListener(iProovCallbackLauncher, cont, this)
        iProovCallbackLauncher.setListener(listener)

        // Answer with an error right away if the camera permission is denied; the face scan is
        // launched only once it is granted
        CoroutineScope(Dispatchers.Main).launch {
            val permissionDenied = isAnyPermissionDenied()
            // isActive guards against resuming or launching for a call that was cancelled
            // meanwhile.
            if (permissionDenied && cont.isActive) {
                val resultError = GenericError(
                    false,
                    "Camera permission denied",
                    getDeviceInfo()
                ).toJson()
                cont.resume(resultError)
            } else if (cont.isActive) {
                session = iProovCallbackLauncher.launch(context, streamingUrl, token)
            }
        }
    }

    /**
     * The answer when the iProov SDK is not in the host app.
     */
    suspend fun iproovNotAvailable(): String {
        return GenericError(false, "iProov not available", getDeviceInfo()).toJson()
    }

    override fun dispose() {
        // session is lateinit, so cancel throws if no launch ever assigned it.
        try {
            session.cancel()
        } catch (e: Exception) {
            // Ignored, e.g. when no session was started
        }
    }
}
