/*
 * Converts the error buffer of a failed call into a value of type E.
 */
package io.landeza.verify.sdk

internal interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
