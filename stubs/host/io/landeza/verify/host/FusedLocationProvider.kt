/*
 * Stand-in for Google Play services' fused location provider, which runs in the Play services app
 * on a device; these machines lack it. A Robolectric shadow of
 * LocationServices.getFusedLocationProviderClient (registered in robolectric.properties) gives a
 * client whose current location is the device's last GPS fix, as Android's LocationManager (here
 * Robolectric's) reports it; a run sets the fix.
 */
package io.landeza.verify.host

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class FusedLocationProvider {
    companion object {
        /**
         * Only getCurrentLocation works here, and it ignores its arguments; Play services' client
         * supports every method.
         */
        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                when (method.name) {
                    "getCurrentLocation" -> Tasks.forResult(
                        (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    )
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
    }
}
