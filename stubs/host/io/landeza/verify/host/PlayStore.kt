/*
 * Stand-in for the Play Store app (a host these machines lack) as the SDK meets it under
 * Robolectric: the install referrer service that InstallReferrerClient binds to (installed by
 * PlayStore.install with the referrer a run gives), and Play's in-app update service, answered by
 * the update library's own FakeAppUpdateManager through a shadow of AppUpdateManagerFactory
 * (registered in robolectric.properties). The SDK's own code path does not know it.
 */
package io.landeza.verify.host

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object PlayStore {
    private const val PACKAGE = "com.android.vending"
    private val REFERRER_SERVICE = ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    /** Installs the Play Store app; its referrer service answers [referrer] for this app's install. */
    fun install(context: Context, referrer: String) {
        val service = ServiceInfo().apply {
            packageName = PACKAGE
            name = REFERRER_SERVICE.className
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        }
        @Suppress("DEPRECATION")
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            versionCode = 83_000_000
            applicationInfo = service.applicationInfo
            services = arrayOf(service)
        })
        val binder = object : IGetInstallReferrerService.Stub() {
            // Only the referrer is put in the bundle; the Play Store's answer also carries the
            // click and install-begin timestamps.
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
        }
        shadowOf(context.applicationContext as android.app.Application).setComponentNameAndServiceForBindService(REFERRER_SERVICE, binder)
    }
}

/** Play's in-app update service: one FakeAppUpdateManager, no update until a run sets one. */
@Implements(AppUpdateManagerFactory::class)
class PlayStoreAppUpdates {
    companion object {
        private var manager: FakeAppUpdateManager? = null

        @Implementation
        @JvmStatic
        fun create(context: Context): AppUpdateManager = fake(context)

        /** The manager the SDK gets, for a run to set an update on and to watch its flow. */
        fun fake(context: Context) = manager ?: FakeAppUpdateManager(context).also { manager = it }

        /** Back to no update, for the next run. */
        fun reset() {
            manager = null
        }
    }
}
