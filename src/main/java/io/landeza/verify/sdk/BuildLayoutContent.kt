/*
 * Composable that fills the layout with the web view section, handing it the view model's
 * unencrypted payload and the service, permission and JavaScript handlers it receives.
 */
package io.landeza.verify.sdk

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable

import io.landeza.verify.sdk.handlers.JavascriptHandlerService
import io.landeza.verify.sdk.viewmodels.QvViewModel

@Composable
internal fun BuildLayoutContent(paddingValues:PaddingValues,
                       vm: QvViewModel,
                       bottomSheetHandler: BottomSheetHandler,
                       service: EztoService,
                       permissionInterface: PermissionInterface,
                       javascriptHandlerService: JavascriptHandlerService,
                       ){

        // The first argument is true only while the scaffold's bottom sheet currently reports
        // Hidden; any other sheet value passes false.
        WebviewSection(bottomSheetHandler.scaffoldState.bottomSheetState.currentValue == SheetValue.Hidden,vm.unEncryptedDataPayload.value,service,permissionInterface,javascriptHandlerService)

}
