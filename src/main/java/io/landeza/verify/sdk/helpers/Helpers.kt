/*
 * Converts signed byte arrays to and from InputData's unsigned byte list, and renders bytes as
 * uppercase hex or unwrapped Base64.
 */
package io.landeza.verify.sdk.helpers

import android.util.Base64
import io.landeza.verify.sdk.InputData

/**
 * Each byte gives two hex digits, so -1 gives FF.
 */
internal fun ByteArray.toHexString() = joinToString("") { "%02X".format(it) }
internal fun ByteArray.toUByteList() = this.map { it.toUByte() }
internal fun InputData.toByteArray() = ByteArray(this.bytes.size) { this.bytes[it].toByte() }
internal fun ByteArray.toInputData(): InputData = InputData(this.toUByteList())
internal fun InputData.toBase64(): String = Base64.encodeToString(this.toByteArray(), Base64.DEFAULT or Base64.NO_WRAP)
