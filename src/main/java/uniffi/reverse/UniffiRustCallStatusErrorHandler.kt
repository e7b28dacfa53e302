/*
 * Converts a native error buffer into a Kotlin value of type E.
 */
package uniffi.reverse

internal interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
