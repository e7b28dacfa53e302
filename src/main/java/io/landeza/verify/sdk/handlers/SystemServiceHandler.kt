package io.landeza.verify.sdk.handlers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.CheckCurrentNetworkResponse
import io.landeza.verify.sdk.model.CopyToClipboardResponse
import io.landeza.verify.sdk.model.CustomSchemeRegisteredOnApp
import io.landeza.verify.sdk.model.GenericError
import io.landeza.verify.sdk.model.SekuraResponse
import io.landeza.verify.sdk.service.ApiService
import org.json.JSONObject

class SystemServiceHandler(val context: Context, service: EztoService, permissionInterface: PermissionInterface) : JsHandler(context, service, permissionInterface) {

    /**
     * A missing "text" key makes getString throw before anything is copied; a null
     * ClipboardManager is skipped silently, yet success true is still returned.
     */
    fun copyToClipboard(data: String): String {
        val argJson = JSONObject(data)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Secure Messaging", argJson.getString("text"))
        clipboard?.setPrimaryClip(clip)
        val copyToClipboardResponse = CopyToClipboardResponse(true)
        return copyToClipboardResponse.toJson()
    }

    /**
     * The "url" lookup sits outside the try, so a missing key throws to the caller, while any
     * exception from the fetch itself becomes a failure response.
     */
    suspend fun loadSekuraSessionUrl(data: String): String {
        val argJson = JSONObject(data)
        val url = argJson.getString("url")

        try {
            val sekuraResult = ApiService.loadSekuraSessionUrl(url)
            return SekuraResponse(true, "", sekuraResult, getDeviceInfo()
            ).toJson()
        } catch (e: Exception) {
            print(e.localizedMessage)
            return GenericError(false, "Request Failed", getDeviceInfo()).toJson()
        }
    }

    suspend fun isCustomSchemeRegisteredOnApp(data: String): String {
        val argJson = JSONObject(data)
        val scheme = argJson.getString("scheme")
        val host = argJson.getString("host")

        val customUri = Uri.parse("$scheme://$host")
        val intent = Intent(Intent.ACTION_VIEW, customUri)
        val resolveInfo = intent.resolveActivity(context.packageManager)
        val isRegistered = resolveInfo != null

        return CustomSchemeRegisteredOnApp(isCustomSchemeRegisteredOnApp = isRegistered, success = true, message = "Process completed successfully").toJson()
    }


    suspend fun getCurrentNetwork(): String {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork and getNetworkCapabilities need API 23 (M), so older devices fall back
            // to NetworkInfo.
            val isMobile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isConnectedToMobile(connectivityManager)
            } else {
                isConnectedToMobileLegacy(connectivityManager)
            }
            // Only cellular transport maps to "mobile"; Wi-Fi, ethernet or no network at all yield
            // "other".
            val type = if (isMobile) "mobile" else "other"
            val networkResponse = CheckCurrentNetworkResponse(true, "", type, getDeviceInfo())
            return networkResponse.toJson()
        } catch (e: Exception){
            return GenericError(false, "Network detection failed", getDeviceInfo()).toJson()
        }

    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun isConnectedToMobile(connectivityManager: ConnectivityManager) : Boolean {
        // No active network, or no capabilities for it, counts as not mobile.
        val network = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun isConnectedToMobileLegacy (connectivityManager: ConnectivityManager): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        // Mobile here needs a non-null NetworkInfo that is connected or connecting and of
        // TYPE_MOBILE.
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * Empty body: dispose has nothing to release in this handler.
     */
    override fun dispose() {

    }

}
