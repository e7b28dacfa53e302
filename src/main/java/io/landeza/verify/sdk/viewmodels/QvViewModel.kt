/*
 * Reads a payload from the launching Intent, checks it, decrypts it if needed, registers a socket
 * connection and then publishes the payload as observable Compose state. initProcessing drives the
 * flow, running the parsing and the socket registration on the IO dispatcher. processData reports
 * each failure to the listener and returns null, and the transaction is then closed and the
 * activity removed from the page stack. Once parsing succeeds, a Started connection status is
 * always sent. The payload is published only if socket registration succeeded; otherwise the model
 * reports an error, closes and removes the activity.
 */
package io.landeza.verify.sdk.viewmodels

import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beust.klaxon.KlaxonException

import io.landeza.verify.sdk.EztoActivity
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.exceptions.EncryptionKeyException
import io.landeza.verify.sdk.model.BaseDataPayload
import io.landeza.verify.sdk.model.Data
import io.landeza.verify.sdk.model.EncryptedDataPayload
import io.landeza.verify.sdk.model.UnEncryptedDataPayload
import io.landeza.verify.sdk.service.ApiService
import io.landeza.verify.sdk.service.ConnectionStatus
import io.landeza.verify.sdk.service.EncryptionService
import io.landeza.verify.sdk.service.PageStackService
import io.landeza.verify.sdk.service.SocketService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QvViewModel(private val intent: Intent,
                  internal val listener: EztoService,
                  internal val activity: EztoActivity) : ViewModel() {
    /**
     * Stays null until both parsing and socket registration succeed, so observers see the payload
     * only after both have worked.
     */
    val unEncryptedDataPayload : MutableState<UnEncryptedDataPayload?> = mutableStateOf(null)

    fun initProcessing() {
        viewModelScope.launch {
            // On a null result, the close signal and the stack removal happen inside the IO block.
            // The elvis return then ends the coroutine before any socket work starts.
            val data = withContext(Dispatchers.IO) {
                val payload = processData()
                if( payload == null ) {
                    listener.onClosed(CloseReason.TransactionCompleted)
                    PageStackService.getInstance().removeFromStack(activity)
                }
                payload
            } ?: return@launch

            val isConnected = withContext(Dispatchers.IO) {
                SocketService(listener, data).register()
            }
            // This call is not guarded by isConnected, so a Started status is sent even when the
            // failure branch below runs.
            ApiService.sendConnectionStatus(
                ConnectionStatus.Started,
                data.data.socket.url,
                data.data.socket.requestID
            )


            if (isConnected) {
                unEncryptedDataPayload.value = data
            } else {
                listener.onError(ErrorCode.SocketConnectionFailed)
                listener.onClosed(CloseReason.TransactionCompleted)
                PageStackService.getInstance().removeFromStack(activity)
            }
        }
    }

    /**
     * Reports exactly one error code for each failure and then returns null. Checks run in this
     * order: a missing payload extra, JSON that cannot be parsed, an id other than qv_auth, then
     * encryption handling.
     */
    private fun processData() : UnEncryptedDataPayload? {
        try {
            val payload = intent.getStringExtra("payload")
            val encryptionKey = intent.getStringExtra("encryptionKey")

            if ( payload == null ) {
                listener.onError(ErrorCode.InvalidPayload)
                return null
            }

            val basePayload = BaseDataPayload.fromJson(payload)
            if( basePayload == null ) {
                listener.onError(ErrorCode.InvalidPayload)
                return null
            }
            if( basePayload.id != "qv_auth" ) {
                listener.onError(ErrorCode.InvalidPayload)
                return null
            }

            // An encrypted payload needs the encryptionKey extra. Its data field is decrypted with
            // AES and rebuilt as an UnEncryptedDataPayload with false as the second argument,
            // keeping the encrypted payload's id and version.
            val unEncryptedPayload = when {
                basePayload.isEncrypted -> {
                    if( encryptionKey == null ) {
                        listener.onError(ErrorCode.MissingEncryptionKey)
                        return null
                    }
                    val encryptedDataPayload = EncryptedDataPayload.fromJson(payload)
                    // If parsing yields null, the !! operators throw NullPointerException. That
                    // exception reaches the generic catch below and is reported as UnknownError.
                    val decryptedData = EncryptionService().decryptPushWithAes(encryptionKey, encryptedDataPayload?.data!!)
                    UnEncryptedDataPayload(Data.fromJson(decryptedData)!!, false,
                        encryptedDataPayload.id, encryptedDataPayload.version).also { print(it) }
                }
                else -> UnEncryptedDataPayload.fromJson(payload)
            }

            if( unEncryptedPayload == null ) {
                listener.onError(ErrorCode.InvalidPayload)
                return null
            }
            return unEncryptedPayload
        } catch (exception: KlaxonException) {
            listener.onError(ErrorCode.InvalidPayload)
            exception.printStackTrace()
        } catch (exception: EncryptionKeyException) {
            listener.onError(ErrorCode.MissingEncryptionKey)
            exception.printStackTrace()
        } catch (exception: Exception) {
            listener.onError(ErrorCode.UnknownError)
            exception.printStackTrace()
        }
        return null
    }

}
