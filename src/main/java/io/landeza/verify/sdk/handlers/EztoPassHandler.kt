/*
 * Runs three NFC tag flows and returns each outcome as a JSON string: re-keying a tag and
 * reporting its UID, writing a base URL as NDEF and then changing the tag's file settings, and
 * reading back the first URI record's query values. Every flow starts by showing the bottom sheet
 * and calling getTag, which first checks NFC through isNfcAvailable and then waits in reader mode
 * for a tag. The two writing flows open an IsoDep connection and run authenticate first, because
 * its session keys and transaction id feed every command after it. Each tag command follows the
 * same steps: build the APDU, check the build result, transceive it, then validate the reply.
 * Success and failure both end in disposeAfterDelay, which hides the sheet, waits two seconds and
 * turns reader mode off on the shared nfcAdapter.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import android.net.Uri
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.Ndef
import androidx.fragment.app.FragmentActivity
import io.landeza.verify.sdk.BottomSheetHandler
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.NfcResult
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.authenticateEv2FirstPart1
import io.landeza.verify.sdk.authenticateEv2FirstPart2
import io.landeza.verify.sdk.changeFileSettings
import io.landeza.verify.sdk.changeMasterKey
import io.landeza.verify.sdk.generateKey
import io.landeza.verify.sdk.getUid
import io.landeza.verify.sdk.isoSelectFile
import io.landeza.verify.sdk.validateAuthenticateEv2FirstPart1
import io.landeza.verify.sdk.validateAuthenticateEv2FirstPart2
import io.landeza.verify.sdk.validateChangeFileSettings
import io.landeza.verify.sdk.validateChangeMasterKey
import io.landeza.verify.sdk.validateGetUid
import io.landeza.verify.sdk.validateIsoSelectFileResponse
import io.landeza.verify.sdk.validateWriteNdef
import io.landeza.verify.sdk.writeNdef
import io.landeza.verify.sdk.helpers.toBase64
import io.landeza.verify.sdk.helpers.toByteArray
import io.landeza.verify.sdk.helpers.toInputData
import io.landeza.verify.sdk.model.CreateSdmResponse
import io.landeza.verify.sdk.model.NdefResult
import io.landeza.verify.sdk.model.NfcAuthData
import io.landeza.verify.sdk.model.NfcAuthResult
import io.landeza.verify.sdk.model.RegisterEztoPassResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.spongycastle.util.encoders.Base64
import kotlin.coroutines.resume
import kotlin.text.Charsets

class EztoPassHandler(
    private val activity: FragmentActivity,
    val service: EztoService,
    permissionInterface: PermissionInterface
) : JsHandler(activity, service, permissionInterface) {

    /**
     * Assigned only inside isNfcAvailable; on a device without NFC it stays unset, so
     * disposeAfterDelay and dispose switch reader mode off only once it is assigned.
     */
    internal lateinit var nfcAdapter: NfcAdapter
    /**
     * Reader mode is switched off only if isNfcAvailable has assigned the adapter at least once.
     */
    override fun dispose() {
        if (::nfcAdapter.isInitialized) nfcAdapter.disableReaderMode(activity)
    }

    /**
     * Returns the first tag seen in reader mode, or null if none appears within timeoutMillis,
     * because withTimeoutOrNull cancels the suspended wait when time runs out. It relies on
     * nfcAdapter already being set, so it must run after isNfcAvailable.
     */
    private suspend fun enableReaderModeWithTimeout(
        activity: Activity,
        timeoutMillis: Long = 10000
    ): Tag? {
        return withTimeoutOrNull(timeoutMillis) {
            suspendCancellableCoroutine<Tag> { continuation ->
                val readerCallback = object : NfcAdapter.ReaderCallback {
                    override fun onTagDiscovered(tag: Tag) {
                        // Reader mode can report more than one tag. Only the first is used to
                        // resume, and later discoveries are ignored so the continuation is never
                        // resumed twice.
                        if (continuation.isActive) {
                            continuation.resume(tag)
                        }
                    }
                }
                // Polls for NFC-A, B, F and V technologies with no extra options. Reader mode
                // stays on after a tag is found, and disposeAfterDelay is what turns it off on the
                // normal path.
                nfcAdapter.enableReaderMode(
                    activity,
                    readerCallback,
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V,
                    null
                )
                // Runs when the timeout cancels the wait, so reader mode does not stay on after a
                // scan that returned null.
                continuation.invokeOnCancellation {
                    nfcAdapter.disableReaderMode(activity)
                }
            }
        }
    }

    /**
     * Returns null in two cases: the device has no adapter or NFC is switched off, or no tag
     * arrives within 10000 ms. Callers report both cases as SCAN_FAILED.
     */
    private suspend fun getTag(): Tag? {
        // check if nfc is available
        val nfcAvailable = isNfcAvailable()
        if (!nfcAvailable) {
            return null
        }
        // enable read mode with coroutine timeout to scan for tag
        val tag = enableReaderModeWithTimeout(activity, 10000)
        if (tag == null) {
            return null
        }
        return tag;
    }

    /**
     * Authenticates with currentKey, reads the UID under the session keys, then replaces the key
     * with newKey. On success it returns the Base64 UID as tagId. Every step that does not succeed
     * returns registrationFailed carrying that step's own NfcResult.
     */
    suspend fun registerEztoPass(data: String, bottomSheetHandler: BottomSheetHandler): String {
        bottomSheetHandler.showBottomSheet()
        // The JSON is parsed and the keys are decoded before the try block. A missing field or bad
        // Base64 therefore throws to the caller instead of producing a failure JSON, and the
        // bottom sheet has already been shown by then.
        val payload = JSONObject(data);
        val oldKeyB64 = payload.getString("currentKey");
        val newKeyB64 = payload.getString("newKey");
        val oldKey = Base64.decode(oldKeyB64)
        val newKey = Base64.decode(newKeyB64)
        // obtain tag
        val tag = getTag()
        if (tag == null) {
            return registrationFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
        }
        var isoDep: IsoDep? = null
        try {
            isoDep = IsoDep.get(tag)
            isoDep.connect()

            // first we authenticate using current key
            val authResult = authenticate(isoDep, oldKey);
            if (authResult.nfcResult != NfcResult.SUCCESS) {
                return registrationFailed(authResult.nfcResult, bottomSheetHandler)
            }
            // then get UUID
            val authData = authResult.authData!!
            // getUid is built with the two-byte value 0,0. Its response check and changeMasterKey
            // both take 1,0.
            val getUidApdu = getUid(
                authData.cmacSessionKey, authData.transactionId, byteArrayOf(0, 0).toInputData()
            )
            if (getUidApdu.result != NfcResult.SUCCESS) {
                return registrationFailed(getUidApdu.result, bottomSheetHandler)
            }
            val getUidTransceived = isoDep.transceive(getUidApdu.apdu.toByteArray())
            val getUidResult = validateGetUid(
                getUidTransceived.toInputData(),
                authData.transactionId,
                authData.encryptionSessionKey,
                authData.cmacSessionKey,
                byteArrayOf(1, 0).toInputData()
            )
            if (getUidResult.result != NfcResult.SUCCESS) {
                return registrationFailed(getUidResult.result, bottomSheetHandler)
            }
            // then change master key
            val changeMasterKeyApdu = changeMasterKey(
                newKey.toInputData(),
                authData.transactionId,
                byteArrayOf(1, 0).toInputData(),
                authData.encryptionSessionKey,
                authData.cmacSessionKey
            )
            if (changeMasterKeyApdu.result != NfcResult.SUCCESS) {
                return registrationFailed(changeMasterKeyApdu.result, bottomSheetHandler)
            }
            // The key change is sent in the same authenticated session, after the UID read. Both
            // commands use the transaction id and session keys from the single authenticate call.
            val changeMasterKeyTransceived = isoDep.transceive(changeMasterKeyApdu.apdu.toByteArray())
            val changeMasterKeyResult = validateChangeMasterKey(changeMasterKeyTransceived.toInputData())
            if (changeMasterKeyResult.result != NfcResult.SUCCESS) {
                return registrationFailed(changeMasterKeyResult.result, bottomSheetHandler)
            }
            // return success
            disposeAfterDelay(bottomSheetHandler)
            val device = getDeviceInfo()
            return RegisterEztoPassResponse(
                success = true, message = "Success",
                device = device,
                errorCodes = listOf(),
                tagId = getUidResult.uid.toBase64()
            )
                .toJson()
        } catch (e: Exception) {
            println(e)
            // Any exception, such as a lost tag during transceive, is reported as SCAN_FAILED
            // rather than the exception's own cause.
            return registrationFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
        } finally {
            // Because a return expression is evaluated before finally runs, the connection stays
            // open through the two-second delay inside the failure helpers and disposeAfterDelay.
            isoDep?.close()
        }

    }

    /**
     * Authenticates with privateKey, writes baseUrl as the NDEF content, then sends
     * changeFileSettings. The order cannot change, because the settings command needs the
     * piccOffset and macOffset that writeNdef computed for this URL.
     */
    suspend fun createSdm(data: String, bottomSheetHandler: BottomSheetHandler): String {
        bottomSheetHandler.showBottomSheet()
        val payload = JSONObject(data);
        val masterKeyB64 = payload.getString("privateKey");
        val masterKey = Base64.decode(masterKeyB64)
        val baseUrl = payload.getString("baseUrl");
        // obtain tag
        val tag = getTag()
        if (tag == null) {
            return createSdmFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
        }
        var isoDep: IsoDep? = null
        try {
            isoDep = IsoDep.get(tag)
            isoDep.connect()
            // first authenticate using master key
            val authResult = authenticate(isoDep, masterKey);
            if (authResult.nfcResult != NfcResult.SUCCESS) {
                return createSdmFailed(authResult.nfcResult, bottomSheetHandler)
            }
            // then write ndef
            val writeNdefApdu = writeNdef(baseUrl.toByteArray(charset = Charsets.UTF_8).toInputData())
            if (writeNdefApdu.result != NfcResult.SUCCESS) {
                return createSdmFailed(writeNdefApdu.result, bottomSheetHandler)
            }
            val writeNdefTransceived = isoDep.transceive(writeNdefApdu.apdu.toByteArray())
            val writeNdefResult = validateWriteNdef(writeNdefTransceived.toInputData())
            if (writeNdefResult.result != NfcResult.SUCCESS) {
                return createSdmFailed(writeNdefResult.result, bottomSheetHandler)
            }
            // then create sdm
            val authData = authResult.authData!!
            val changeFileSettingsApdu = changeFileSettings(
                writeNdefApdu.piccOffset,
                writeNdefApdu.macOffset,
                authData.encryptionSessionKey,
                authData.cmacSessionKey,
                authData.transactionId,
            )
            if (changeFileSettingsApdu.result != NfcResult.SUCCESS) {
                return createSdmFailed(changeFileSettingsApdu.result, bottomSheetHandler)
            }
            val changeFileSettingsTransceived = isoDep.transceive(changeFileSettingsApdu.apdu.toByteArray())
            val changeFileSettingsResult = validateChangeFileSettings(changeFileSettingsTransceived.toInputData())
            if (changeFileSettingsResult.result != NfcResult.SUCCESS) {
                return createSdmFailed(changeFileSettingsResult.result, bottomSheetHandler)
            }
            disposeAfterDelay(bottomSheetHandler)
            // return success
            val device = getDeviceInfo()
            return CreateSdmResponse(
                success = true, message = "Create SDM success",
                device = device,
                errors = listOf(),

                ).toJson()
        } catch (e: Exception) {
            // Unlike registerEztoPass, the exception is not printed, and every exception is
            // collapsed into SCAN_FAILED.
            return createSdmFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
        } finally {
            isoDep?.close()
        }
    }

    /**
     * Reads without authenticating, over an Ndef connection instead of IsoDep. getTag is inside
     * the try here, so unlike the other two flows, exceptions while scanning are also turned into
     * a failure JSON.
     */
    suspend fun getSdmNdef(bottomSheetHandler: BottomSheetHandler): String {
        bottomSheetHandler.showBottomSheet()
        try {
            // get tag
            val tag = getTag()
            if (tag == null) {
                return readNdefFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
            }
            // extract ndef and piccData/Mac
            val ndef = Ndef.get(tag)
            ndef.connect()
            // An empty message has no first record and fails here. If the tag has no NDEF message,
            // the property access throws, and the catch below also reports that as SCAN_FAILED.
            val record = ndef.ndefMessage.records.firstOrNull()
                ?: return readNdefFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
            if (!record.type.contentEquals(NdefRecord.RTD_URI)) {
                return readNdefFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
            }
            // The first payload byte of a URI record is the NFC Forum URI identifier code. It is
            // dropped rather than expanded, so the string contains a scheme only if the tag stored
            // the URI in full.
            val message = record.payload
            val uriWithProtocol = message.copyOfRange(1, message.size).toString(
                Charsets.UTF_8
            )
            val uri = Uri.parse(uriWithProtocol)
            // getQueryParameter returns null when a parameter is absent. A URL lacking e or c
            // still returns success, with a null picc or mac.
            val piccData = uri.getQueryParameter("e")
            val macData = uri.getQueryParameter("c")
            // return success
            disposeAfterDelay(bottomSheetHandler)
            val device = getDeviceInfo()
            return NdefResult(
                success = true, message = "NDEF read success",
                device = device,
                errorCodes = listOf(),
                url = uriWithProtocol,
                picc = piccData,
                mac = macData
            ).toJson()
        } catch (e: Exception) {
            return readNdefFailed(NfcResult.SCAN_FAILED, bottomSheetHandler)
        }
    }

    /**
     * Selects the application, runs both halves of the EV2First exchange with a random rndA and
     * the card's rndB, and returns the transaction id plus encryption and CMAC session keys. The
     * first failing step's NfcResult is returned without any further command being sent.
     */
    private fun authenticate(isoDep: IsoDep, key: ByteArray): NfcAuthResult {
        // init 0 IV
        val iV = ByteArray(16);
        for (i in iV.indices) {
            iV[i] = 0
        }
        // get apdu, transceive, and crunch
        val isoSelectFileApdu = isoSelectFile().apdu
        println("isoSelectFileApdu")
        val isoSelectFileTransceived = isoDep.transceive(isoSelectFileApdu.toByteArray())
        if (isoSelectFileTransceived == null) {
            return NfcAuthResult.failure(NfcResult.SCAN_FAILED)
        }
        println("isoSelectFileTransceived")
        val isoSelectFileResult = validateIsoSelectFileResponse(
            isoSelectFileTransceived.toInputData()
        )
        println("isoSelectFileResult")
        if (isoSelectFileResult.result != NfcResult.SUCCESS) {
            return NfcAuthResult.failure(isoSelectFileResult.result)
        }
        println("authenticateEv2FirstPart1Apdu")

        // Part 1 must be validated before part 2 is built, because the validation step supplies
        // the rndB that part 2 needs.
        val authenticateEv2FirstPart1Apdu = authenticateEv2FirstPart1()
        val authenticateEv2FirstPart1Transceived = isoDep.transceive(authenticateEv2FirstPart1Apdu.apdu.toByteArray())
        println("authenticateEv2FirstPart1Transceived")
        val authenticateEv2FirstPart1Result = validateAuthenticateEv2FirstPart1(
            authenticateEv2FirstPart1Transceived.toInputData(), key.toInputData(), iV.toInputData()
        )
        val result = authenticateEv2FirstPart1Result.result
        println(result)
        if (authenticateEv2FirstPart1Result.result != NfcResult.SUCCESS) {
            return NfcAuthResult.failure(authenticateEv2FirstPart1Result.result)
        }

        // A fresh rndA for each authentication. The same value is passed to both the part-2
        // builder and its validator so the card's reply can be checked against it.
        val rndA = generateKey()
        val authenticateEv2FirstPart2Apdu = authenticateEv2FirstPart2(
            rndA, authenticateEv2FirstPart1Result.rndB, key.toInputData(), iV.toInputData()
        )

        if (authenticateEv2FirstPart2Apdu.result != NfcResult.SUCCESS) {
            return NfcAuthResult.failure(authenticateEv2FirstPart2Apdu.result)
        }
        val authenticateEv2FirstPart2Transceived =
            isoDep.transceive(authenticateEv2FirstPart2Apdu.apdu.toByteArray());

        val authenticateEv2FirstPart2Result = validateAuthenticateEv2FirstPart2(
            authenticateEv2FirstPart2Transceived.toInputData(),
            key.toInputData(),
            iV.toInputData(),
            rndA,
            authenticateEv2FirstPart1Result.rndB,
        )
        if (authenticateEv2FirstPart2Result.result != NfcResult.SUCCESS) {
            return NfcAuthResult.failure(authenticateEv2FirstPart2Result.result)
        }
        return NfcAuthResult(
            nfcResult = NfcResult.SUCCESS, authData = NfcAuthData(
                transactionId = authenticateEv2FirstPart2Result.transactionId,
                encryptionSessionKey = authenticateEv2FirstPart2Result.encSessionKey,
                cmacSessionKey = authenticateEv2FirstPart2Result.macSessionsKey
            )
        )
    }


    /**
     * Has a side effect: it stores the adapter in the field whenever one exists, even when NFC is
     * disabled and the method returns false. Later calls to dispose can then switch reader mode
     * off.
     */
    private fun isNfcAvailable(): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        if (nfcAdapter == null) {
            return false
        }
        this.nfcAdapter = nfcAdapter
        return this.nfcAdapter.isEnabled
    }

    /**
     * Hides the sheet before the pause, so the user sees it close while the two-second wait runs.
     * Reader mode is turned off only after the wait.
     */
    private suspend fun disposeAfterDelay(bottomSheetHandler: BottomSheetHandler) {
        bottomSheetHandler.hideBottomSheet()
        delay(2000)
        if (::nfcAdapter.isInitialized) nfcAdapter.disableReaderMode(activity)
    }

    /**
     * All three failure helpers share this shape and differ only in the response type they
     * serialize. Each one includes the NfcResult and the device info.
     */
    private suspend fun readNdefFailed(
        nfcResult: NfcResult,
        bottomSheetHandler: BottomSheetHandler
    ): String {
        disposeAfterDelay(bottomSheetHandler)
        val device = getDeviceInfo()
        return NdefResult.failure(nfcResult, device)
    }

    /**
     * Also used for exceptions, in which case nfcResult is always SCAN_FAILED.
     */
    private suspend fun createSdmFailed(
        nfcResult: NfcResult,
        bottomSheetHandler: BottomSheetHandler
    ): String {
        disposeAfterDelay(bottomSheetHandler)
        val device = getDeviceInfo()
        return CreateSdmResponse.failure(nfcResult, device)

    }

    /**
     * Returns the failure JSON for registerEztoPass. Like the other two helpers, it waits for
     * disposeAfterDelay to finish before building the response.
     */
    private suspend fun registrationFailed(
        nfcResult: NfcResult,
        bottomSheetHandler: BottomSheetHandler
    ): String {
        disposeAfterDelay(bottomSheetHandler)
        val device = getDeviceInfo()
        return RegisterEztoPassResponse.failure(nfcResult, device)
    }


}
