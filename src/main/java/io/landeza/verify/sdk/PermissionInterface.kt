package io.landeza.verify.sdk

/**
 * Asks the user for runtime permissions on behalf of the handlers.
 */
interface PermissionInterface {
    /** Returns the permissions that were denied; empty when all were granted. */
    suspend fun requestPermission(permissions: List<String>): List<String>
}
