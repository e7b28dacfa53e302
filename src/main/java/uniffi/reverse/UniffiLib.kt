/*
 * Loads the native "reverse" library through JNA and binds each interface method to the native
 * symbol of the same name. INSTANCE is loaded lazily on first use, and the two check functions run
 * on it before anyone can use it. Calls that can fail take a UniffiRustCallStatus, which the
 * native side fills with a code and an error buffer. Besides the iso_select_file call, the
 * functions manage RustBuffers. For each result type they also expose poll, cancel, free and
 * complete over a Long future handle.
 */
package uniffi.reverse

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.
internal interface UniffiLib: Library {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers load the library only
         * once. If loading or a check throws, nothing is cached and the next access tries again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            Native.load<UniffiLib>(findLibraryName("reverse"), UniffiLib::class.java).also {
                // Both checks run inside also, before the instance is returned, so a library that
                // fails either one never becomes INSTANCE.
                uniffiCheckContractApiVersion(it)
                uniffiCheckApiChecksums(it)
            }
        }

    }

    /**
     * Takes no input of its own and returns its result serialized in a RustBuffer, which the
     * caller frees with ffi_reverse_rustbuffer_free after reading it. On failure, the status
     * carries the error.
     */
    fun uniffi_reverse_fn_func_iso_select_file(
        uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Asks the native side for a buffer able to hold size bytes, returned by value.
     */
    fun ffi_reverse_rustbuffer_alloc(
        `size`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Copies the bytes described by ForeignBytes into a new native-allocated RustBuffer.
     */
    fun ffi_reverse_rustbuffer_from_bytes(
        `bytes`: ForeignBytes.ByValue, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * After this call, the buffer struct must not be read or freed again.
     */
    fun ffi_reverse_rustbuffer_free(
        `buf`: RustBuffer.ByValue, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Returns the grown buffer, which replaces the one passed in; keep only the returned struct.
     */
    fun ffi_reverse_rustbuffer_reserve(
        `buf`: RustBuffer.ByValue, 
        `additional`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The native side calls callback with callbackData passed back unchanged and a pollResult
     * byte. From that byte the caller decides whether to call complete or poll again. The same
     * poll, cancel, free and complete group repeats below for each result type.
     */
    fun ffi_reverse_rust_future_poll_u8(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    /**
     * Cancelling does not release the handle; the matching free is still needed.
     */
    fun ffi_reverse_rust_future_cancel_u8(
        `handle`: Long, 
    ): Unit

    /**
     * No function may use the handle after it has been freed.
     */
    fun ffi_reverse_rust_future_free_u8(
        `handle`: Long, 
    ): Unit

    /**
     * Failures come back through the status rather than the return value. The result arrives as a
     * signed Byte, so a value of 255 reads as -1.
     */
    fun ffi_reverse_rust_future_complete_u8(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun ffi_reverse_rust_future_poll_i8(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_i8(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_i8(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_i8(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun ffi_reverse_rust_future_poll_u16(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_u16(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_u16(
        `handle`: Long, 
    ): Unit

    /**
     * The 16-bit result comes in a signed Short, so 65535 reads as -1 until it is widened or
     * masked.
     */
    fun ffi_reverse_rust_future_complete_u16(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_reverse_rust_future_poll_i16(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_i16(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_i16(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_i16(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_reverse_rust_future_poll_u32(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_u32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_u32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_u32(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_reverse_rust_future_poll_i32(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_i32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_i32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_i32(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_reverse_rust_future_poll_u64(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_u64(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_u64(
        `handle`: Long, 
    ): Unit

    /**
     * A result above Long.MAX_VALUE arrives as a negative Long.
     */
    fun ffi_reverse_rust_future_complete_u64(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    fun ffi_reverse_rust_future_poll_i64(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_i64(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_i64(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_i64(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    fun ffi_reverse_rust_future_poll_f32(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_f32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_f32(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_f32(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Float

    fun ffi_reverse_rust_future_poll_f64(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_f64(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_f64(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_f64(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun ffi_reverse_rust_future_poll_pointer(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_pointer(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_pointer(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_complete_pointer(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    fun ffi_reverse_rust_future_poll_rust_buffer(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_rust_buffer(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_rust_buffer(
        `handle`: Long, 
    ): Unit

    /**
     * The caller owns the returned RustBuffer and must free it after reading it.
     */
    fun ffi_reverse_rust_future_complete_rust_buffer(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun ffi_reverse_rust_future_poll_void(
        `handle`: Long, 
        `callback`: UniffiRustFutureContinuationCallback, 
        `callbackData`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_cancel_void(
        `handle`: Long, 
    ): Unit

    fun ffi_reverse_rust_future_free_void(
        `handle`: Long, 
    ): Unit

    /**
     * Returns nothing, so only the status tells success from failure.
     */
    fun ffi_reverse_rust_future_complete_void(
        `handle`: Long, 
        uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Takes no arguments, not even a status, and returns a Short.
     */
    fun uniffi_reverse_checksum_func_iso_select_file(
    ): Short

    fun ffi_reverse_uniffi_contract_version(
    ): Int

}
