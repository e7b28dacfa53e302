/*
 * Adapts a location-settings success callback into a Kotlin function that resumes a suspended
 * coroutine with true.
 */
package io.landeza.verify.sdk.handlers

import com.google.android.gms.location.LocationSettingsResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GpsSettingsResultListener(val cont: Continuation<Boolean>) :
    (LocationSettingsResponse) -> Unit {
    override fun invoke(response: LocationSettingsResponse) {
        cont.resume(true)
    }
}
