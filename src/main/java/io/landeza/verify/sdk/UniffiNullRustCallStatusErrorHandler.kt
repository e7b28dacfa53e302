/*
 * Turns a CALL_ERROR status into a generic InternalException and discards the error buffer's
 * contents.
 */
package io.landeza.verify.sdk

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
internal object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        // The buffer is freed first because the returned exception carries none of its contents.
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
