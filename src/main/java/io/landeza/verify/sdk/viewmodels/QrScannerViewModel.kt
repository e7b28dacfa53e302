/*
 * Tracks camera permission for the scanner screen and reacts to the permission result. A refusal
 * is passed to the service, which decides whether permission is now held. If it is still refused,
 * the model reports an error, signals closing and removes the scanner activity from the page
 * stack.
 */
package io.landeza.verify.sdk.viewmodels

import android.Manifest

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.ScannerActivity
import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.service.PageStackService

class QrScannerViewModel(
    private val scannerActivity: ScannerActivity,
    val service: EztoService,
) : ViewModel() {
    private val isPermissionGranted = mutableStateOf(false)

    suspend fun setPermissionResult(allGranted: Boolean) {
        if (allGranted) {
            isPermissionGranted.value = allGranted
        } else {
            // The service's answer becomes the stored state. If it is false, the error, the close
            // signal and the stack removal follow in that order.
            val isGranted = service.onPermissionDenied(listOf(Manifest.permission.CAMERA))
            isPermissionGranted.value = isGranted
            if (!isGranted) {
                service.onError(ErrorCode.OsCameraPermission)
                service.onClosed(CloseReason.TransactionCompleted)
                PageStackService.getInstance().removeFromStack(scannerActivity)
            }
        }
    }
}
