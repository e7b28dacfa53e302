/*
 * Hosts the verification flow in a Compose screen built around a JavaScript handler. onCreate
 * registers the activity on the page stack and builds the view model from the launch intent. It
 * creates the handler with a callback that reports a UserClosed status, and places a hidden bottom
 * sheet for the NFC prompt above the main layout. Back presses raise isBack, which shows the close
 * confirmation dialog. Later intents and activity results are routed to the handler, which is
 * disposed when the activity finishes; the activity also serves permission requests through
 * PermissionInterface.
 */
package io.landeza.verify.sdk

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.fondesa.kpermissions.anyDenied
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.isDenied
import io.landeza.verify.sdk.handlers.JavascriptHandlerService
import io.landeza.verify.sdk.service.CustomSchemeService
import io.landeza.verify.sdk.service.PageStackService
import io.landeza.verify.sdk.viewmodels.QvViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.landeza.verify.sdk.service.ApiService
import io.landeza.verify.sdk.service.ConnectionStatus

@OptIn(ExperimentalMaterial3Api::class)
class EztoActivity() : FragmentActivity(), PermissionInterface {

    /**
     * Assigned in onCreate; onNewIntent, finish and onActivityResult read it, so reaching them
     * before onCreate would throw an uninitialized-property exception.
     */
    lateinit var javascriptHandlerService: JavascriptHandlerService

    /**
     * Compose state, so changing it recomposes the screen; true makes CloseConfirmationDialog show
     * the dialog.
     */
    var isBack by mutableStateOf(false)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        println("New intent recevied")
        val customSchemeService = CustomSchemeService()
        // A deep link arriving while the activity is open is rewritten by the scheme service; a
        // null result means nothing is loaded.
        val uri = customSchemeService.postProcessUri(intent.data)
        if (uri != null) {
            javascriptHandlerService.loadUrl(uri.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.statusBarColor = Color.TRANSPARENT
        // Added before super.onCreate, so the stack holds the activity from the start; the confirm
        // button removes it again.
        PageStackService.getInstance().addToStack(this)
        super.onCreate(savedInstanceState)
        val listener = Ezto.getInstance()

        val vm = QvViewModel(intent, listener, this)


        // The trailing callback reads the socket fields when it runs, not when it is created, so
        // it sees the payload as it stands at that moment.
        javascriptHandlerService = JavascriptHandlerService(this, listener, this) {
            CoroutineScope(
                Dispatchers.IO
            ).launch {
                val url = vm.unEncryptedDataPayload.value?.data?.socket?.url
                val requestID = vm.unEncryptedDataPayload.value?.data?.socket?.requestID
                ApiService.sendConnectionStatus(
                    connectionStatus = ConnectionStatus.UserClosed,
                    requestID = requestID,
                    url = url
                )
            }
        }

        setContent {
            // The sheet starts Hidden, and skipHiddenState false keeps Hidden a valid state, so
            // the handler can show the sheet and hide it again.
            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = rememberStandardBottomSheetState(SheetValue.Hidden, skipHiddenState = false)
            )
            val coroutineScope = rememberCoroutineScope()
            // remember keeps one handler across recompositions, so setBottomSheetHandler runs only
            // on the first composition.
            val bottomSheetHandler = remember {
                BottomSheetHandler(scaffoldState, coroutineScope).also { javascriptHandlerService.setBottomSheetHandler(it) }
            }
            BottomSheetScaffold(
                scaffoldState = scaffoldState,
                sheetPeekHeight = 0.dp,
                sheetContent = { NfcPrompt() }
            ) { paddingValues ->
                BuildLayoutContent(paddingValues, vm, bottomSheetHandler, listener, this, javascriptHandlerService)
            }
            // Renders nothing until isBack becomes true.
            CloseConfirmationDialog(vm = vm, activity = this, listener = listener)
        }
        // Called after the handler and the UI content are both set up.
        vm.initProcessing()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true consumes back, so the activity stays open until the user confirms
                // in the dialog; other keys fall through to the default handling.
                isBack = true
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        // Disposal follows super.finish, and the slide animation replaces the default exit
        // transition.
        javascriptHandlerService.dispose()
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request and result codes reach the handler; the data intent is not forwarded.
        javascriptHandlerService.onActivityResult(requestCode, resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Requests one permission at a time, suspending until each is answered, and returns the denied
     * ones; an empty list means all were granted. For example, [CAMERA, RECORD_AUDIO] with the
     * camera refused returns [CAMERA].
     */
    suspend override fun requestPermission(permissions: List<String>): List<String> {
        val errorPermissions = mutableListOf<String>()
        for (permission in permissions) {
            val request = permissionsBuilder(permission).build()
            val result = request.sendSuspend()
            if (result.anyDenied()) {
                val updated = result.filter { it.isDenied() }.map { it.permission }.toList()
                errorPermissions.addAll(updated)
            }
        }
        return errorPermissions;
    }

}

// The bottom sheet the NFC card jobs show while they wait for the card.
@Composable
private fun NfcPrompt() {
    Text(
        "Hold your card to the back of the phone",
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        textAlign = TextAlign.Center
    )
}

// Asks the user to confirm closing once back has been pressed.
@Composable
private fun CloseConfirmationDialog(vm: QvViewModel, activity: EztoActivity, listener: Ezto) {
    // Dismissing outside the buttons and choosing No both just clear isBack; only Yes reports the
    // close and notifies the listener.
    if (activity.isBack) {
        AlertDialog(
            onDismissRequest = CloseDialogDismissed(activity),
            confirmButton = {
                CloseDialogConfirmButton(activity, listener, vm).invoke()
            },
            dismissButton = {
                TextButton(onClick = CloseDialogCancel(activity)) {
                    Text("No")
                }
            }
        )
    }
}
