/*
 * Declares suspending calls to show and hide a bottom sheet, for implementors to supply.
 */
package io.landeza.verify.sdk.interfaces

interface BottomSheetInterface {
    suspend fun showBottomSheet()
    suspend fun hideBottomSheet()
}
