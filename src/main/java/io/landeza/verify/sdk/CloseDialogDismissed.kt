/*
 * Runs when the close dialog is dismissed outside its buttons, and clears isBack.
 */
package io.landeza.verify.sdk

internal class CloseDialogDismissed(private val activity: EztoActivity) : () -> Unit {

  override fun invoke() {
    activity.isBack = false
  }

}
