package io.landeza.verify.sdk

internal class EztoActivityOnCreate2_1(private val activity: EztoActivity) : () -> Unit {

  /**
   * Dismissing by tapping outside or pressing back keeps the session open.
   */
  override fun invoke() {
    activity.isBack = false
  }

}
