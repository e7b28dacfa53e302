/*
 * Drives a Material 3 bottom sheet through the BottomSheetInterface calls, expanding or hiding the
 * scaffold's sheet in coroutines launched on the supplied scope.
 */
package io.landeza.verify.sdk

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import io.landeza.verify.sdk.interfaces.BottomSheetInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@ExperimentalMaterial3Api
class BottomSheetHandler(
    val scaffoldState : BottomSheetScaffoldState,
    private val coroutineScope : CoroutineScope
) : BottomSheetInterface {
    override suspend fun showBottomSheet() {
        // Launches rather than awaits, so this returns before the sheet animation finishes.
        coroutineScope.launch { scaffoldState.bottomSheetState.expand() }
    }

    override suspend fun hideBottomSheet() {
        coroutineScope.launch { scaffoldState.bottomSheetState.hide() }
    }
}
