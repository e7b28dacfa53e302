/*
 * Base for handlers that answer requests with device-bound data. Subclasses list the permissions
 * they need and release resources in dispose. The base resolves those permissions through the
 * permission interface and builds the device record that handlers attach to their responses.
 */
package io.landeza.verify.sdk.handlers

import android.content.Context
import android.os.Build
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.Device
import io.landeza.verify.sdk.service.StorageService

@Suppress("unused")
abstract class JsHandler(
    private val context: Context,
    private val service: EztoService,
    private val permissionInterface: PermissionInterface
) {

    /**
     * List of permissions required by the handler.
     *
     * Reference:
     * [Manifest.permission]
     * [Manifest.permission_group]
     *
     * @see PermissionInterface
     */
    open fun getRequiredPermissions(): List<String> = listOf()

    abstract fun dispose()

    /**
     * True when permissions are still denied after the second request round in
     * checkForPermissions.
     */
    suspend fun isAnyPermissionDenied(): Boolean {
        return checkForPermissions().isNotEmpty()
    }

    private suspend fun checkForPermissions(): List<String> {
        // The first request's denials go only to the service. The caller sees the result of a
        // second request for the same list.
        return permissionInterface.requestPermission(getRequiredPermissions()).also {
            if (it.isNotEmpty()) {
                service.onPermissionDenied(it)
                // This return exits checkForPermissions itself, not just the also block.
                return permissionInterface.requestPermission(getRequiredPermissions())
            }
            return it
        }
    }

    suspend fun getDeviceInfo(): Device {
        // The device ID is read through StorageService for this context each time a Device is
        // built.
        val deviceId = StorageService(context).getOrCreateDeviceId()
        // Brand and model are joined by one space.
        val deviceType = "${Build.BRAND} ${Build.MODEL}"
        return Device(deviceType, true, Build.VERSION.RELEASE, deviceId)
    }
}
