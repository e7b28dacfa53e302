package io.landeza.verify.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.service.ApiService
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/** Request code of Play's forced (immediate) update flow. */
const val FORCE_UPDATE_REQUEST = 1001

/**
 * Opens the verification page with a push payload; the page reads the extras `payload` and
 * `encryptionKey`.
 */
internal fun receivePush(context: Context, message: Map<String, String>, encryptionKey: String?) {
    // The extras are put even when null, so a missing "payload" key gives a null extra.
    val intent = Intent(context, EztoActivity::class.java)
        .putExtra("payload", message["payload"])
        .putExtra("encryptionKey", encryptionKey)
    // A context that is not an Activity needs NEW_TASK, or startActivity throws.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Opens the QR scanner; the code it reads is opened as a push payload with the key. */
internal fun startQrScan(context: Context, encryptionKey: String?) {
    val intent = Intent(context, ScannerActivity::class.java).putExtra("encryptionKey", encryptionKey)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * POSTs the deep link's values to `<baseUrl>/deeplink`; the server answers `{"payload": …}`, which
 * reaches the host as a transaction request. A failed request is an InvalidDeeplink error.
 */
internal suspend fun sendDeeplinkRequest(
    authId: String, baseUrl: String, actionToken: String, realmId: String, ezto: Ezto
) {
    // The body keys are id, action_token and realm_id.
    val body = JSONObject().put("id", authId).put("action_token", actionToken).put("realm_id", realmId)
    try {
        // trimEnd avoids a double slash: both "base/" and "base" give "base/deeplink".
        val answer = ApiService.post(baseUrl.trimEnd('/') + "/deeplink", body)
        ezto.onTransactionRequest(mapOf("payload" to answer.getString("payload")))
    } catch (e: Exception) {
        println("Deeplink request failed: ${e.message}")
        ezto.onError(ErrorCode.InvalidDeeplink)
    }
}

/** Starts Play's immediate update flow over the host's activity. */
internal suspend fun presentForceUpdate(context: Context) {
    val manager = AppUpdateManagerFactory.create(context)
    // await suspends until Play answers, and a failed task throws to the caller.
    val info = manager.appUpdateInfo.await()
    // context must be an Activity here; any other context makes the cast throw ClassCastException.
    manager.startUpdateFlowForResult(
        info, context as Activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), FORCE_UPDATE_REQUEST
    )
}
