// Stand-in for kpermissions' coroutine extension (kpermissions-coroutines), which no registry here
// serves: the one member the SDK calls, written over the served kpermissions 3.3.0.
package com.fondesa.kpermissions.coroutines

import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.request.PermissionRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Sends the request and resumes with the statuses it is answered with. */
suspend fun PermissionRequest.sendSuspend(): List<PermissionStatus> = suspendCancellableCoroutine { continuation ->
    val listener = object : PermissionRequest.Listener {
        override fun onPermissionsResult(result: List<PermissionStatus>) {
            removeListener(this)
            if (continuation.isActive) continuation.resume(result)
        }
    }
    addListener(listener)
    continuation.invokeOnCancellation { removeListener(listener) }
    send()
}
