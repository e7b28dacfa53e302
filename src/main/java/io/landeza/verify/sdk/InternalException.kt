package io.landeza.verify.sdk

/**
 * A failure of the native core that its API does not describe (a panic or a broken buffer).
 */
class InternalException(message: String) : Exception(message)
