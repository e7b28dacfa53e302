/*
 * Used by the close dialog's "No" button; clearing isBack hides that dialog.
 */
package io.landeza.verify.sdk

internal class CloseDialogCancel(private val activity: EztoActivity) : () -> Unit {

  override fun invoke() {
    activity.isBack = false
  }

}
