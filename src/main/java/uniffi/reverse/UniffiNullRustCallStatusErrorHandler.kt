/*
 * Lifts errors for calls that declare no error type: it frees the error buffer, then returns an
 * InternalException.
 */
package uniffi.reverse

internal object UniffiNullRustCallStatusErrorHandler: UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
