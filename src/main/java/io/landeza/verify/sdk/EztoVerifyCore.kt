/*
 * Binds Kotlin to a native library through JNA. The library name comes from a system property or a
 * fixed default, and the library's contract version and per-function checksums are compared with
 * expected values. Each public function lowers its arguments with FfiConverter objects, calls the
 * matching symbol on UniffiLib.INSTANCE with a fresh UniffiRustCallStatus, and lifts the result
 * into a Kotlin type. uniffiCheckCallStatus reads that status after the native call and throws on
 * error or panic codes before any lifting happens. The trait-interface helpers work the other way,
 * writing a failure code and message into a status the caller supplies.
 */
package io.landeza.verify.sdk

import com.sun.jna.Library
import com.sun.jna.Native

// The Rust call succeeded
internal const val UNIFFI_CALL_SUCCESS: Byte = 0

// The Rust call triggered an exception
internal const val UNIFFI_CALL_ERROR: Byte = 1

// The Rust call triggered a panic
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

// Call a rust function that returns a Result<>.  Pass in the error handler that lifts the Err
internal inline fun<U, E: Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A new status is made for every call, so no code or error buffer from an earlier call carries
    // over; the callback hands it to the native function, which fills it in.
    var status = UniffiRustCallStatus()
    // The callback runs to completion before the status is read, so a value is produced even on
    // failure; that value is discarded when the check below throws.
    val return_value = callback(status)
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

// Check UniffiRustCallStatus and throw an error if the call wasn't successful
internal fun<E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // Codes are tested in the order success, error, panic, and any other byte falls to the last
    // branch. For example, a status with code 1 goes to errorHandler.lift with its buffer, so the
    // handler decides which exception the caller sees.
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // the panic message, if any, is carried in error_buf
        if (status.error_buf.len > 0) {
            // A panic buffer holds a plain string, so it is lifted with the string converter
            // rather than the error handler; an empty buffer (len 0) gets the fixed text instead.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        throw InternalException("Unknown rust call status: $status.code")
    }
}

// Call a rust function that returns a plain value
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Runs a call coming from Rust and reports any exception as an unexpected error
internal inline fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // Both the call and the writing of its return value sit inside the try, so an exception from
    // either is reported through callStatus instead of propagating. Only kotlin.Exception is
    // caught, and on success callStatus is left untouched.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

// Exceptions of type E are lowered as errors; anything else is reported as unexpected
internal inline fun<T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // The reified type check picks the branch: an exception of type E becomes code 1 with a
        // buffer from lowerError, and any other Exception becomes code 2 with its toString text,
        // as in uniffiTraitInterfaceCall.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * Runs block and then destroys the receiver even when block throws; a null receiver skips destroy
 * through the safe call. Any Throwable from destroy is discarded, so the caller gets the result or
 * exception of block.
 */
inline fun <T: Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            // N.B. our implementation is on the nullable type `Disposable?`.
            this?.destroy()
        } catch (e: Throwable) {
            // swallow
        }
    }

// A system property can override the name of the native library
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // The key embeds the component name: for componentName "abc" it reads
    // uniffi.component.abc.libraryOverride, and any non-null value replaces the default name.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "EztoVerifyCore"
}

/**
 * Loads the library with JNA Native.load under the name from findLibraryName and maps it to the
 * interface Lib, whose class is available at run time because the type parameter is reified.
 */
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

/**
 * Compares a fixed expected version with the value the library reports; any difference throws
 * RuntimeException.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_EztoVerifyCore_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each native checksum function returns a Short, so expected values are converted with toShort,
 * which wraps numbers above 32767: 59594.toShort() is 59594 - 65536 = -5942. Checks run in
 * sequence, and the first mismatch throws RuntimeException, so later checksums are not read.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    if (lib.uniffi_EztoVerifyCore_checksum_func_authenticate_ev2_first_part1() != 59594.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_authenticate_ev2_first_part2() != 32077.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_change_file_settings() != 45611.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_change_master_key() != 37171.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_generate_key() != 37004.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_get_file_settings() != 1326.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_get_uid() != 30666.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_iso_select_file() != 11340.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_authenticate_ev2_first_part1() != 18559.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_authenticate_ev2_first_part2() != 46721.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_change_file_settings() != 62645.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_change_master_key() != 40096.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_get_file_settings() != 38190.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_get_uid() != 41701.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_iso_select_file_response() != 61073.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_validate_write_ndef() != 48817.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_EztoVerifyCore_checksum_func_write_ndef() != 65527.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}


/**
 * Takes no arguments; lift runs only after uniffiRustCall has checked the status, so a failed call
 * throws instead of lifting its buffer.
 */
fun `authenticateEv2FirstPart1`(): AuthenticateEv2FirstPart1Apdu {
    return FfiConverterTypeAuthenticateEv2FirstPart1Apdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part1(
        _status)
})
    }
    
/**
 * Arguments are passed positionally as rndA, rndB, key, iv; this order differs from
 * validateAuthenticateEv2FirstPart2, where key and iv come before rndA and rndB.
 */
fun `authenticateEv2FirstPart2`(`rndA`: InputData, `rndB`: InputData, `key`: InputData, `iv`: InputData): AuthenticateEv2FirstPart2Apdu {
    return FfiConverterTypeAuthenticateEv2FirstPart2Apdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_authenticate_ev2_first_part2(
        FfiConverterTypeInputData.lower(`rndA`),
        FfiConverterTypeInputData.lower(`rndB`),
        FfiConverterTypeInputData.lower(`key`),
        FfiConverterTypeInputData.lower(`iv`),
        _status)
})
    }
    
/**
 * The two offsets are UByte values lowered with FfiConverterUByte, so each lies between 0 and 255.
 */
fun `changeFileSettings`(`piccOffset`: kotlin.UByte, `macOffset`: kotlin.UByte, `encSessionKey`: InputData, `macSessionKey`: InputData, `transactionId`: InputData): ChangeFileSettingsApdu {
    return FfiConverterTypeChangeFileSettingsApdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_change_file_settings(
        FfiConverterUByte.lower(`piccOffset`),
        FfiConverterUByte.lower(`macOffset`),
        FfiConverterTypeInputData.lower(`encSessionKey`),
        FfiConverterTypeInputData.lower(`macSessionKey`),
        FfiConverterTypeInputData.lower(`transactionId`),
        _status)
})
    }
    
/**
 * All five arguments share the InputData type, so swapping two at a call site, such as the two
 * session keys, compiles but changes what the native function receives.
 */
fun `changeMasterKey`(`newKey`: InputData, `transactionId`: InputData, `cmdCounter`: InputData, `encSessionKey`: InputData, `cmacSessionKey`: InputData): ChangeMasterKeyApdu {
    return FfiConverterTypeChangeMasterKeyApdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_change_master_key(
        FfiConverterTypeInputData.lower(`newKey`),
        FfiConverterTypeInputData.lower(`transactionId`),
        FfiConverterTypeInputData.lower(`cmdCounter`),
        FfiConverterTypeInputData.lower(`encSessionKey`),
        FfiConverterTypeInputData.lower(`cmacSessionKey`),
        _status)
})
    }
    
/**
 * Lifts the native result with the same InputData converter that lowers InputData arguments in the
 * other functions.
 */
fun `generateKey`(): InputData {
    return FfiConverterTypeInputData.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_generate_key(
        _status)
})
    }
    
/**
 * The transaction identifier is named tid here but transactionId elsewhere; it sits second,
 * between cmdCounter and macKey.
 */
fun `getFileSettings`(`cmdCounter`: InputData, `tid`: InputData, `macKey`: InputData): GetFileSettingsApdu {
    return FfiConverterTypeGetFileSettingsApdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_get_file_settings(
        FfiConverterTypeInputData.lower(`cmdCounter`),
        FfiConverterTypeInputData.lower(`tid`),
        FfiConverterTypeInputData.lower(`macKey`),
        _status)
})
    }
    
/**
 * The order is cmacSessionKey, transactionId, cmdCounter; validateGetUid puts transactionId first
 * and adds encSessionKey, so values cannot be forwarded in the same positions.
 */
fun `getUid`(`cmacSessionKey`: InputData, `transactionId`: InputData, `cmdCounter`: InputData): GetUidApdu {
    return FfiConverterTypeGetUidApdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_get_uid(
        FfiConverterTypeInputData.lower(`cmacSessionKey`),
        FfiConverterTypeInputData.lower(`transactionId`),
        FfiConverterTypeInputData.lower(`cmdCounter`),
        _status)
})
    }
    
fun `isoSelectFile`(): IsoSelectFileApdu {
    return FfiConverterTypeIsoSelectFileApdu.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_iso_select_file(
        _status)
})
    }
    
/**
 * The response comes first, then key and iv in the same relative order as in
 * authenticateEv2FirstPart2.
 */
fun `validateAuthenticateEv2FirstPart1`(`authenticateEv2FirstPart1Reponse`: InputData, `key`: InputData, `iv`: InputData): AuthenticateEv2FirstPart1Reponse {
    return FfiConverterTypeAuthenticateEv2FirstPart1Reponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part1(
        FfiConverterTypeInputData.lower(`authenticateEv2FirstPart1Reponse`),
        FfiConverterTypeInputData.lower(`key`),
        FfiConverterTypeInputData.lower(`iv`),
        _status)
})
    }
    
/**
 * rndA and rndB come last here, after key and iv.
 */
fun `validateAuthenticateEv2FirstPart2`(`authenticateEv2FirstPart2Result`: InputData, `key`: InputData, `iv`: InputData, `rndA`: InputData, `rndB`: InputData): AuthenticateEv2FirstPart2Reponse {
    return FfiConverterTypeAuthenticateEv2FirstPart2Reponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_authenticate_ev2_first_part2(
        FfiConverterTypeInputData.lower(`authenticateEv2FirstPart2Result`),
        FfiConverterTypeInputData.lower(`key`),
        FfiConverterTypeInputData.lower(`iv`),
        FfiConverterTypeInputData.lower(`rndA`),
        FfiConverterTypeInputData.lower(`rndB`),
        _status)
})
    }
    
/**
 * The response is lowered and sent to the native validator; a failure status surfaces as an
 * exception from uniffiCheckCallStatus before any lifting.
 */
fun `validateChangeFileSettings`(`changeFileSettingsResponse`: InputData): ChangeFileSettingsResponse {
    return FfiConverterTypeChangeFileSettingsResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_change_file_settings(
        FfiConverterTypeInputData.lower(`changeFileSettingsResponse`),
        _status)
})
    }
    
fun `validateChangeMasterKey`(`changeMasterKeyResult`: InputData): ChangeMasterKeyResponse {
    return FfiConverterTypeChangeMasterKeyResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_change_master_key(
        FfiConverterTypeInputData.lower(`changeMasterKeyResult`),
        _status)
})
    }
    
fun `validateGetFileSettings`(`getFileSettingsResponse`: InputData): GetFileSettingsResponse {
    return FfiConverterTypeGetFileSettingsResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_get_file_settings(
        FfiConverterTypeInputData.lower(`getFileSettingsResponse`),
        _status)
})
    }
    
/**
 * The result comes first, then transactionId, encSessionKey, cmacSessionKey, cmdCounter; the
 * output is lifted into GuidResponse.
 */
fun `validateGetUid`(`getUidResult`: InputData, `transactionId`: InputData, `encSessionKey`: InputData, `cmacSessionKey`: InputData, `cmdCounter`: InputData): GuidResponse {
    return FfiConverterTypeGuidResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_get_uid(
        FfiConverterTypeInputData.lower(`getUidResult`),
        FfiConverterTypeInputData.lower(`transactionId`),
        FfiConverterTypeInputData.lower(`encSessionKey`),
        FfiConverterTypeInputData.lower(`cmacSessionKey`),
        FfiConverterTypeInputData.lower(`cmdCounter`),
        _status)
})
    }
    
fun `validateIsoSelectFileResponse`(`isoSelectFileResponse`: InputData): IsoSelectFileResponse {
    return FfiConverterTypeIsoSelectFileResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_iso_select_file_response(
        FfiConverterTypeInputData.lower(`isoSelectFileResponse`),
        _status)
})
    }
    
fun `validateWriteNdef`(`writeNdefResult`: InputData): WriteNdefResponse {
    return FfiConverterTypeWriteNdefResponse.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_validate_write_ndef(
        FfiConverterTypeInputData.lower(`writeNdefResult`),
        _status)
})
    }
    
/**
 * urlBytes is typed InputData, so the caller passes raw bytes rather than a String; the native
 * result is lifted into NdefTemplate.
 */
fun `writeNdef`(`urlBytes`: InputData): NdefTemplate {
    return FfiConverterTypeNdefTemplate.lift(
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_EztoVerifyCore_fn_func_write_ndef(
        FfiConverterTypeInputData.lower(`urlBytes`),
        _status)
})
    }
