package io.landeza.verify.sdk

internal class EztoActivityOnCreate2_3_1(private val activity: EztoActivity) : () -> Unit {

  /**
   * Choosing "No" only hides the dialog; nothing is reported.
   */
  override fun invoke() {
    activity.isBack = false
  }

}
