/*
 * WebView value callback that marks the shared cookie flag true once cookie deletion reports back.
 */
package io.landeza.verify.sdk

import android.webkit.ValueCallback

import androidx.compose.runtime.MutableState

internal class CookieDeletedCallback(private val isCookieDeleted:MutableState<Boolean>):ValueCallback<Boolean?> {
    override fun onReceiveValue(value: Boolean?) {
        isCookieDeleted.value = true
    }
}
