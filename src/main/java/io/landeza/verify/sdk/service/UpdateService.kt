package io.landeza.verify.sdk.service

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.tasks.await

/**
 * Asks Play's in-app update service whether the host app must be updated.
 */
class UpdateService(private val context: Context) {

    /** True when an immediate update is available; any failure counts as no update. */
    suspend fun checkForUpdate(): Boolean = try {
        val info = AppUpdateManagerFactory.create(context).appUpdateInfo.await()
        // Both conditions must hold. An update that Play allows only as flexible gives false.
        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
    } catch (e: Exception) {
        // Any failure of the Play lookup, such as no Play service, is treated as "no update".
        false
    }
}
