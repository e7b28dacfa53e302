/*
 * Renders the close dialog's "Yes" button, which ends the flow at the user's request. A click
 * hides the dialog by clearing isBack. It then starts a background report of the UserClosed status
 * to the socket address in the view model's decrypted payload. It tells the listener the user
 * closed and removes the activity from the page stack.
 */
package io.landeza.verify.sdk

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.service.ApiService
import io.landeza.verify.sdk.service.ConnectionStatus
import io.landeza.verify.sdk.service.PageStackService
import io.landeza.verify.sdk.viewmodels.QvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CloseDialogConfirmButton(
  private val activity: EztoActivity,
  private val listener: Ezto,
  private val vm: QvViewModel
) {

  @Composable
  fun invoke() {
    TextButton(
      onClick = {
        activity.isBack = false
        CoroutineScope(
          Dispatchers.IO
        ).launch {
          // Either value is null when the payload or its socket section is absent, and is passed
          // on as null.
          val url = vm.unEncryptedDataPayload.value?.data?.socket?.url
          val requestID = vm.unEncryptedDataPayload.value?.data?.socket?.requestID
          ApiService.sendConnectionStatus(
            connectionStatus = ConnectionStatus.UserClosed,
            requestID = requestID,
            url = url
          )
        }
        listener.onClosed(CloseReason.ByUser)
        PageStackService.getInstance().removeFromStack(activity)
      }, content = { Text("Yes") }
    )
  }

}
