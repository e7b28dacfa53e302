package io.landeza.verify.sdk.service

import android.content.Context
import io.landeza.verify.sdk.model.PublicKeyModel
import java.util.UUID

/**
 * What the SDK keeps on the device, in the app's shared preferences.
 */
class StorageService(context: Context) {

    private val preferences = context.getSharedPreferences("io.landeza.verify.sdk", Context.MODE_PRIVATE)

    /** True the first time it is asked after an install. */
    fun isFirstRun(): Boolean {
        // The flag is stored on the first call itself, so a second call returns false.
        val firstRun = !preferences.getBoolean(FIRST_RUN_DONE, false)
        if (firstRun) preferences.edit().putBoolean(FIRST_RUN_DONE, true).apply()
        return firstRun
    }

    fun readBioPublicKey(): PublicKeyModel? {
        val key = preferences.getString(BIO_PUBLIC_KEY, null) ?: return null
        // Key and credId are only returned together; if either is missing, the result is null.
        val credId = preferences.getString(BIO_CRED_ID, null) ?: return null
        return PublicKeyModel(key, credId)
    }

    fun writeBioPublicKey(key: String, credId: String) {
        // Both values are written in one edit, so they are applied together.
        preferences.edit().putString(BIO_PUBLIC_KEY, key).putString(BIO_CRED_ID, credId).apply()
    }

    /** A random id made once per install. */
    fun getOrCreateDeviceId(): String {
        // Created lazily on the first call, then read back on every later one.
        return preferences.getString(DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(DEVICE_ID, it).apply() }
    }

    private companion object {
        const val FIRST_RUN_DONE = "first_run_done"
        const val BIO_PUBLIC_KEY = "bio_public_key"
        const val BIO_CRED_ID = "bio_cred_id"
        const val DEVICE_ID = "device_id"
    }
}
