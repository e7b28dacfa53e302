/*
 * Builds a JSON payload that holds the device details, a current high-accuracy location and the
 * local time, and returns it to the JsHandler caller. readDeviceDetails checks the permission
 * first, then runs checkForGps, then fetches a location. Every failure path goes through
 * sendFailure, which returns the same model with success false and zero coordinates. When
 * checkForGps shows the location settings dialog, it stores its suspended continuation in a field.
 * onGpsEnabledResult later resumes that continuation, so the suspended call only continues after
 * the host delivers the dialog result there.
 */
package io.landeza.verify.sdk.handlers

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.CancellationTokenSource
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.model.DeviceInfoModel
import io.landeza.verify.sdk.model.LocationModel
import io.landeza.verify.sdk.model.TimeModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await

class DeviceInfoHandler(
    private val activity: FragmentActivity,
    val service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(activity, service, permissionInterface) {

    /**
     * Function to get the required permissions
     */
    override fun getRequiredPermissions(): List<String> {
        return listOf(
            ACCESS_FINE_LOCATION
        )
    }

    /**
     * Assigned only when a resolvable settings failure opens the dialog. Reading it before that
     * throws, and onGpsEnabledResult catches that.
     */
    private lateinit var continuation: Continuation<Boolean>

    /**
     * Function to fetch the device info
     */
    suspend fun readDeviceDetails(retryCounter: Int = 0): String {
        // The time values are captured once per attempt, so success and failure payloads carry the
        // same timestamp. A retry recomputes them, so a final failure reports the last attempt's
        // time.
        val dateTime = Date()
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)
        val formattedDate = formatter.format(dateTime)
        val currentTime = System.currentTimeMillis()
        // getOffset gives milliseconds and includes daylight saving. For example, UTC+05:30 gives
        // 19,800,000 ms, which becomes 330 minutes.
        val offset =
            TimeZone.getDefault().getOffset(dateTime.time).toDuration(DurationUnit.MILLISECONDS).inWholeMinutes
        try {
            if (!isAnyPermissionDenied()) {
                if (checkForGps()) {
                    // await suspends until the location task finishes. A task failure is rethrown
                    // here and lands in the catch below.
                    val cancellationToken = CancellationTokenSource()
                    val location = LocationServices.getFusedLocationProviderClient(activity)
                        .getCurrentLocation(
                            LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationToken.token
                        ).await()

                    // getCurrentLocation can complete with null when no fix is available.
                    if (location != null) {
                        return DeviceInfoModel(
                            true, "", getDeviceInfo(), LocationModel(
                                location.latitude, location.longitude, location.accuracy
                            ), TimeModel(formattedDate, currentTime, offset)
                        ).toJson()
                    } else {
                        // Location may not be ready yet; retry a few times before giving up
                        return if (retryCounter <= 3) {
                            // Counters 0 through 3 all retry, so there are at most five attempts
                            // with about four seconds of delay. Each recursive call repeats the
                            // permission and GPS checks.
                            delay(1000)
                            readDeviceDetails(retryCounter.inc())
                        } else {
                            sendFailure(
                                "Unable to resolve location",
                                formattedDate,
                                currentTime,
                                offset
                            )
                        }
                    }
                } else {
                    return sendFailure("GPS not enabled", formattedDate, currentTime, offset)
                }
            } else {
                // Tells the service which permissions are missing, and still returns a failure
                // payload rather than throwing.
                service.onPermissionDenied(getRequiredPermissions())
                return sendFailure("GPS permission denied", formattedDate, currentTime, offset)
            }
        } catch (e: java.lang.Exception) {
            // Any exception but cancellation, including one from the location task, is reported as
            // a failure payload rather than thrown to the caller.
            if (e is CancellationException) throw e
            // localizedMessage can be null, and sendFailure turns null into an empty message.
            return sendFailure(e.localizedMessage, formattedDate, currentTime, offset)
        }
    }

    private suspend fun checkForGps(): Boolean {
        // Each branch must resume exactly once. The resolvable branch defers this to
        // onGpsEnabledResult.
        return suspendCoroutine { cont ->
            val isLocationTurnedOn =
                (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                    LocationManager.GPS_PROVIDER
                )
            if (!isLocationTurnedOn) {
                // Success means the current settings already satisfy the request, so the flow
                // proceeds as if GPS were on.
                val result = { _: LocationSettingsResponse -> cont.resume(true) }
                // Asks the settings client whether a high-accuracy request with a 1000 ms interval
                // can be served.
                LocationServices.getSettingsClient(activity).checkLocationSettings(
                    LocationSettingsRequest.Builder().addLocationRequest(
                        LocationRequest.Builder(
                            LocationRequest.PRIORITY_HIGH_ACCURACY,
                            1000
                        ).build()
                    ).build()
                ).addOnSuccessListener(result).addOnFailureListener {
                    if (it is ResolvableApiException) {
                        // Resumed from onGpsEnabledResult once the user answers the settings dialog
                        continuation = cont
                        // The result comes back through the activity with request code
                        // ENABLE_GPS_REQUEST; the host is expected to pass it to onGpsEnabledResult,
                        // which resumes the stored continuation.
                        it.startResolutionForResult(activity, ENABLE_GPS_REQUEST)
                    } else {
                        // A non-resolvable failure yields false, which readDeviceDetails reports
                        // as "GPS not enabled".
                        cont.resume(false)
                    }
                }
            } else {
                cont.resume(true)
            }
        }
    }

    /**
     * Produces a payload with success false, latitude, longitude and accuracy all zero, and the
     * caller's time values unchanged.
     */
    private suspend fun sendFailure(
        errorMessage: String?, formattedDate: String, currentTime: Long, offset: Long
    ): String {
        return DeviceInfoModel(
            false,
            errorMessage ?: "",
            getDeviceInfo(),
            LocationModel(0.0, 0.0, 0f),
            TimeModel(formattedDate, currentTime, offset)
        ).toJson()
    }

    /**
     * Function to handle the gps enabled callback
     */
    fun onGpsEnabledResult(isSuccess: Boolean) {
        try {
            // Throws if the continuation was never set or was already resumed. The catch only
            // prints the message, so a stray or duplicate callback has no further effect.
            continuation.resume(isSuccess)
        } catch (e: java.lang.Exception) {
            System.out.print(e.localizedMessage)
        }
    }

    /**
     * Nothing to release
     */
    override fun dispose() {
    }
}
