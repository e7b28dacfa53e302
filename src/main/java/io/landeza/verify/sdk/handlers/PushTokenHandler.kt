/*
 * Turns the push token supplied by the service into a JSON string with device info attached. When
 * the service supplies no token model, the string is a generic error instead.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.GenericError
import io.landeza.verify.sdk.model.GetPushTokenResponse

internal class PushTokenHandler(
    activity: Activity,
    val service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(activity, service, permissionInterface) {

    /**
     * Always returns JSON text. It carries either success true with token and type, or success
     * false with a fixed message; both include the device.
     */
    suspend fun getFcmToken(): String {
        return service.onPushTokenRequest()?.let { model ->
            val token = model.pushToken
            val pushType = model.pushType
            val deviceInfo = getDeviceInfo()
            GetPushTokenResponse(token, pushType, true, deviceInfo).toJson()
        } ?: GenericError(false, "Token Not available", getDeviceInfo()).toJson()
    }

    override fun dispose() {
        // Unused
    }
}
