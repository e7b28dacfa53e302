/*
 * Reports a user-closed connection status to the API, using the socket URL and request ID from the
 * view model's payload.
 */
package io.landeza.verify.sdk

import io.landeza.verify.sdk.service.ApiService
import io.landeza.verify.sdk.service.ConnectionStatus
import io.landeza.verify.sdk.viewmodels.QvViewModel

internal suspend fun sendUserClosedStatus(vm: QvViewModel) {
    ApiService.sendConnectionStatus(
        ConnectionStatus.UserClosed,
        vm.unEncryptedDataPayload.value?.data?.socket?.url,
        vm.unEncryptedDataPayload.value?.data?.socket?.requestID
    )
}
