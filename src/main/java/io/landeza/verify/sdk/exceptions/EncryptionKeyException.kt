/*
 * Exception type offering the four standard constructors, each passing its message and cause
 * straight to Exception.
 */
package io.landeza.verify.sdk.exceptions

// Exception for encryption key errors
class EncryptionKeyException : Exception {
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)

}
