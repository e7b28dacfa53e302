/*
 * Adapts a Kotlin function to a Play services OnSuccessListener, passing each result straight
 * through.
 */
package io.landeza.verify.sdk.handlers

import com.google.android.gms.tasks.OnSuccessListener

internal class OnSuccessFunctionListener(val function: (Any?) -> Unit) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
