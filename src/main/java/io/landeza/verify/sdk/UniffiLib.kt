/*
 * Binds the native EztoVerifyCore library through JNA and declares every symbol the Kotlin side
 * calls: the card operations and their validate_ counterparts, buffer management, future controls
 * for each result type, checksums and the contract version. INSTANCE loads the library once and
 * runs the version and checksum checks before any caller receives the handle. Each function that
 * can fail takes a UniffiRustCallStatus as its last argument. JNA passes that structure by
 * reference and reads it back after the call, so callers inspect its code and error_buf instead of
 * catching an exception. Data moves in both directions as RustBuffer.ByValue, passed by value.
 */
package io.landeza.verify.sdk

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA interface mapping UniFFI-generated FFI functions to Kotlin.
 * Functions are named exactly as the Rust UniFFI scaffolding symbols.
 */
internal interface UniffiLib : Library {
    /**
     * Holds the single lazily built binding; no other member of this interface keeps state.
     */
    companion object {
        /**
         * by lazy uses Kotlin's synchronized default, so concurrent first accesses load the
         * library only once. If loading or either check throws, the exception reaches the caller.
         * The next access then runs the whole block again, because a failed initializer is not
         * cached.
         */
        internal val INSTANCE: UniffiLib by lazy {
            val componentName = "EztoVerifyCore"
            // The symbol names below must match the exported scaffolding names exactly or JNA
            // fails on lookup.
            val lib = Native.load(
                findLibraryName(componentName),
                UniffiLib::class.java
            )
            // Both checks run on the freshly loaded handle before it is returned, so a library
            // that fails them never becomes INSTANCE.
            uniffiCheckContractApiVersion(lib)
            uniffiCheckApiChecksums(lib)
            lib
        }
    }

    /**
     * Callers read the code in uniffi_out_err before trusting the returned buffer, because a
     * failed call reports only through that status.
     */
    fun uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part1(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Takes rndA, rndB, key and iv as buffers. validate_authenticate_ev2_first_part2 takes the
     * same four plus a result buffer, so callers keep these values until that validation runs.
     */
    fun uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part2(
        rndA: RustBuffer.ByValue,
        rndB: RustBuffer.ByValue,
        key: RustBuffer.ByValue,
        iv: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * piccOffset and macOffset are passed as native 8-bit values. Offsets above 127 must be stored
     * as negative Kotlin bytes; for example, 200 becomes (-56).toByte().
     */
    fun uniffi_EztoVerifyCore_fn_func_change_file_settings(
        piccOffset: Byte,
        macOffset: Byte,
        encSessionKey: RustBuffer.ByValue,
        macSessionKey: RustBuffer.ByValue,
        transactionId: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * validate_change_master_key takes only a result buffer, so none of these keys or counters are
     * needed again at validation time.
     */
    fun uniffi_EztoVerifyCore_fn_func_change_master_key(
        newKey: RustBuffer.ByValue,
        transactionId: RustBuffer.ByValue,
        cmdCounter: RustBuffer.ByValue,
        encSessionKey: RustBuffer.ByValue,
        cmacSessionKey: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_generate_key(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * The argument order here is cmdCounter, tid, macKey, while get_uid takes cmacSessionKey,
     * transactionId, cmdCounter. JNA binds arguments by position, so swapping two buffers still
     * compiles and runs but sends the wrong bytes.
     */
    fun uniffi_EztoVerifyCore_fn_func_get_file_settings(
        cmdCounter: RustBuffer.ByValue,
        tid: RustBuffer.ByValue,
        macKey: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_get_uid(
        cmacSessionKey: RustBuffer.ByValue,
        transactionId: RustBuffer.ByValue,
        cmdCounter: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_iso_select_file(
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Takes the card's first-part response together with key and iv; unlike the second-part
     * validation, it takes no rnd inputs.
     */
    fun uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part1(
        authenticateEv2FirstPart1Reponse: RustBuffer.ByValue,
        key: RustBuffer.ByValue,
        iv: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Argument order is result, key, iv, rndA, rndB, whereas authenticate_ev2_first_part2 puts
     * rndA and rndB first.
     */
    fun uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part2(
        authenticateEv2FirstPart2Result: RustBuffer.ByValue,
        key: RustBuffer.ByValue,
        iv: RustBuffer.ByValue,
        rndA: RustBuffer.ByValue,
        rndB: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * This function and four others (validate_change_master_key, validate_get_file_settings,
     * validate_iso_select_file_response, validate_write_ndef) take only a single response buffer
     * and no session material.
     */
    fun uniffi_EztoVerifyCore_fn_func_validate_change_file_settings(
        changeFileSettingsResponse: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_validate_change_master_key(
        changeMasterKeyResult: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_validate_get_file_settings(
        getFileSettingsResponse: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * validate_get_uid needs both session keys, the transaction id and the counter, while get_uid
     * needs only the CMAC key, the transaction id and the counter.
     */
    fun uniffi_EztoVerifyCore_fn_func_validate_get_uid(
        getUidResult: RustBuffer.ByValue,
        transactionId: RustBuffer.ByValue,
        encSessionKey: RustBuffer.ByValue,
        cmacSessionKey: RustBuffer.ByValue,
        cmdCounter: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_validate_iso_select_file_response(
        isoSelectFileResponse: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    fun uniffi_EztoVerifyCore_fn_func_validate_write_ndef(
        writeNdefResult: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * urlBytes must already be encoded as a buffer; this interface performs no conversion between
     * Kotlin types and buffers.
     */
    fun uniffi_EztoVerifyCore_fn_func_write_ndef(
        urlBytes: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * size is a 64-bit count passed as Long. alloc, from_bytes and reserve each return a buffer by
     * value.
     */
    fun ffi_EztoVerifyCore_rustbuffer_alloc(
        size: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * ForeignBytes is passed by value, and the result comes back as a separate RustBuffer rather
     * than being written into the argument.
     */
    fun ffi_EztoVerifyCore_rustbuffer_from_bytes(
        bytes: ForeignBytes.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Returns nothing, so a failure shows only in uniffi_out_err.
     */
    fun ffi_EztoVerifyCore_rustbuffer_free(
        buf: RustBuffer.ByValue,
        uniffi_out_err: UniffiRustCallStatus
    )

    fun ffi_EztoVerifyCore_rustbuffer_reserve(
        buf: RustBuffer.ByValue,
        additional: Long,
        uniffi_out_err: UniffiRustCallStatus
    ): RustBuffer.ByValue

    /**
     * Each future is addressed by a 64-bit handle, with one poll, cancel, free and complete symbol
     * per result type. poll hands native code the callback together with callbackData. complete is
     * the only one that takes a status and returns the value. Unsigned results arrive in signed
     * Kotlin types of the same width; for example, a u8 of 255 reads as Byte -1, and toInt() and
     * 0xFF recovers 255.
     */
    fun ffi_EztoVerifyCore_rust_future_poll_u8(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_u8(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_u8(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_u8(handle: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun ffi_EztoVerifyCore_rust_future_poll_i8(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_i8(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_i8(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_i8(handle: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    fun ffi_EztoVerifyCore_rust_future_poll_u16(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_u16(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_u16(handle: Long)
    /**
     * A u16 result of 65535 likewise reads as Short -1.
     */
    fun ffi_EztoVerifyCore_rust_future_complete_u16(handle: Long, uniffi_out_err: UniffiRustCallStatus): Short
    fun ffi_EztoVerifyCore_rust_future_poll_i16(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_i16(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_i16(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_i16(handle: Long, uniffi_out_err: UniffiRustCallStatus): Short
    fun ffi_EztoVerifyCore_rust_future_poll_u32(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_u32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_u32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_u32(handle: Long, uniffi_out_err: UniffiRustCallStatus): Int
    fun ffi_EztoVerifyCore_rust_future_poll_i32(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_i32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_i32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_i32(handle: Long, uniffi_out_err: UniffiRustCallStatus): Int
    fun ffi_EztoVerifyCore_rust_future_poll_u64(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_u64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_u64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_u64(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun ffi_EztoVerifyCore_rust_future_poll_i64(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_i64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_i64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_i64(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    fun ffi_EztoVerifyCore_rust_future_poll_f32(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_f32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_f32(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_f32(handle: Long, uniffi_out_err: UniffiRustCallStatus): Float
    fun ffi_EztoVerifyCore_rust_future_poll_f64(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_f64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_f64(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_f64(handle: Long, uniffi_out_err: UniffiRustCallStatus): Double
    fun ffi_EztoVerifyCore_rust_future_poll_pointer(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_pointer(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_pointer(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_pointer(handle: Long, uniffi_out_err: UniffiRustCallStatus): Pointer
    fun ffi_EztoVerifyCore_rust_future_poll_rust_buffer(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_rust_buffer(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_rust_buffer(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_complete_rust_buffer(handle: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    fun ffi_EztoVerifyCore_rust_future_poll_void(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    fun ffi_EztoVerifyCore_rust_future_cancel_void(handle: Long)
    fun ffi_EztoVerifyCore_rust_future_free_void(handle: Long)
    /**
     * The void variant returns no value, so its outcome is known only from uniffi_out_err.
     */
    fun ffi_EztoVerifyCore_rust_future_complete_void(handle: Long, uniffi_out_err: UniffiRustCallStatus)

    /**
     * Each of the seventeen operations above has exactly one checksum symbol here, and each
     * returns a Short with no status argument.
     */
    fun uniffi_EztoVerifyCore_checksum_func_authenticate_ev2_first_part1(): Short
    fun uniffi_EztoVerifyCore_checksum_func_authenticate_ev2_first_part2(): Short
    fun uniffi_EztoVerifyCore_checksum_func_change_file_settings(): Short
    fun uniffi_EztoVerifyCore_checksum_func_change_master_key(): Short
    fun uniffi_EztoVerifyCore_checksum_func_generate_key(): Short
    fun uniffi_EztoVerifyCore_checksum_func_get_file_settings(): Short
    fun uniffi_EztoVerifyCore_checksum_func_get_uid(): Short
    fun uniffi_EztoVerifyCore_checksum_func_iso_select_file(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_authenticate_ev2_first_part1(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_authenticate_ev2_first_part2(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_change_file_settings(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_change_master_key(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_get_file_settings(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_get_uid(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_iso_select_file_response(): Short
    fun uniffi_EztoVerifyCore_checksum_func_validate_write_ndef(): Short
    fun uniffi_EztoVerifyCore_checksum_func_write_ndef(): Short
    /**
     * Returns the contract version as a 32-bit Int and, like the checksums, takes no status
     * argument.
     */
    fun ffi_EztoVerifyCore_uniffi_contract_version(): Int
}
