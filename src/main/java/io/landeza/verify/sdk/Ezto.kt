package io.landeza.verify.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.ErrorCode
import io.landeza.verify.sdk.model.GetTokenModel
import io.landeza.verify.sdk.service.PageStackService
import io.landeza.verify.sdk.service.StorageService
import io.landeza.verify.sdk.service.UpdateService

import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Ezto private constructor() : EztoService {

    companion object {
        @Volatile
        private var instance: Ezto? = null

        fun getInstance(): Ezto {
            return instance ?: synchronized(this) {
                // Checked again under the lock so that two threads racing past the first null
                // check still create only one instance.
                instance ?: Ezto().also { instance = it }
            }
        }
    }

    var service: EztoService? = null

    private var isUpdateAvailable: Boolean = false

    // Forward push token request to service
    override suspend fun onPushTokenRequest(): GetTokenModel? {
        CoroutineScope(Dispatchers.Main).let {
            return service?.onPushTokenRequest()
        }
    }

    // Call back
    override fun onResult(reqId: String, authReqId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            service?.onResult(reqId, authReqId)
        }
    }

    private fun validatePageStack() {
        // The ids are copied first, so removing pages inside the loop does not change the
        // collection being iterated.
        val openPages = PageStackService.getInstance().ids.toList()
        openPages.forEach {
            PageStackService.getInstance().removeFromStack(it)
        }
        // A ByNewTransaction close is reported only when at least one page was open; an empty
        // stack sends no callback.
        if (openPages.isNotEmpty()) {
            onClosed(CloseReason.ByNewTransaction)
        }

        PageStackService.getInstance().clearAll()
    }

    // called by service
    override suspend fun onPermissionDenied(deniedPermissions: List<String>): Boolean {
        CoroutineScope(Dispatchers.Main).let {
            return service?.onPermissionDenied(deniedPermissions) ?: false
        }
    }

    // Call back
    override fun onError(error: ErrorCode) {
        CoroutineScope(Dispatchers.Main).launch {
            service?.onError(error)
        }
    }

    // Call back
    override fun onClosed(reason: CloseReason) {
        CoroutineScope(Dispatchers.Main).launch {
            service?.onClosed(reason)
        }
    }

    // Call back
    override fun onTransactionRequest(payload: Map<String, String>) {
        CoroutineScope(Dispatchers.Main).launch {
            service?.onTransactionRequest(payload)
        }
    }

    /**
     * This method is called when an EZTO push message is received
     *
     * @param context parent activity / context for current running activity
     * @param listener instance of [EztoService] which will receive callbacks
     * @param message map of payload
     */
    fun onPushReceived(
        context: Context,
        listener: EztoService,
        message: Map<String, String>,
        encryptionKey: String? = null
    ) {
        // Once a forced update has been found, every entry point returns without any callback to
        // the listener.
        if (this.isUpdateAvailable)
            return

        // Validate page stack and create a new one.
        this.validatePageStack()

        // register service in singleton for callback events
        this.service = listener

        // The listener is registered before this check, so the InvalidPayload error reaches the
        // new listener.
        if (!message.containsKey("payload")) {
            onError(ErrorCode.InvalidPayload)
            return
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                receivePush(context, message, encryptionKey)
            }
        }
    }

    /**
     * This method will launch QR scanner
     *
     * @param context parent activity / context for current running activity
     * @param listener instance of [EztoService] which will receive callbacks
     */
    fun launchQrScanner(context: Context, listener: EztoService, encryptionKey: String? = null) {
        if (this.isUpdateAvailable)
            return

        // Validate page stack and create a new one.
        this.validatePageStack()

        // register service in singleton for callback events
        this.service = listener

        CoroutineScope(Dispatchers.Main).launch {
            startQrScan(context, encryptionKey)
        }
    }

    /**
     * Initialize ezto object
     *
     * @param listener instance of [EztoService] which will receive callbacks
     */
    fun eztoInit(context: Activity, listener: EztoService, forceUpdate:Boolean) {
        // register service in singleton for callback events
        this.service = listener

        if (forceUpdate) {
            val updateManager = UpdateService(context)
            CoroutineScope(Dispatchers.Main).launch {
                // Check if update is available (true/false)
                isUpdateAvailable = updateManager.checkForUpdate()
                if (isUpdateAvailable)
                    showForceUpdate(context)
            }
        }

        // initialize install referrer client
        if (StorageService(context).isFirstRun())
            referrerClient = InstallReferrerClient.newBuilder(context).build()
        else
            return

        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response: ReferrerDetails = referrerClient.installReferrer
                        val referrerUrl = response.installReferrer
                        referrerClient.endConnection()
                        // e.g. device_id=&utm_source=123
                        if(referrerUrl == null)
                            return
                        // A placeholder host is prepended so the raw referrer query string can be
                        // parsed. getQueryParameter decodes once and URLDecoder decodes again, so
                        // "utm_source=a%253Db" yields "a=b", and a '+' becomes a space.
                        val url = Uri.parse("https://verify.example?$referrerUrl")
                            ?.getQueryParameter("utm_source")
                            ?.let { URLDecoder.decode(it, "UTF-8") }
                        if(url == null)
                            return
                        onDeeplinkUrl(url)
                    }
                    // Any other response code is ignored.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                        println("InstallReferrer Feature not supported")
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                        println("InstallReferrer Service unavailable")
                }
            }
            override fun onInstallReferrerServiceDisconnected() {
                println("InstallReferrer Service disconnected")
            }
        })
    }

    /**
     * Handles a push payload delivered through intent extras
     *
     * @param context parent activity / context for current running activity
     * @param listener instance of [EztoService] which will receive callbacks
     * @param intent intent carrying the payload extra
     * @param encryptionKey optional encryption key provided
     */
    fun onBackgroundPushReceived(
        context: Context, listener: EztoService, intent: Intent, encryptionKey: String? = null) {

        if(this.isUpdateAvailable)
            return

        service = listener

        // Null extras produce neither a push nor an error.
        intent.extras?.let { bundle ->
            if (bundle.containsKey("payload")) {
                // Once intent is used, remove the extras to avoid re-contains on page move
                intent.replaceExtras(null as Bundle?)
                // A non-string or null payload becomes "", which still passes the key check in
                // onPushReceived.
                val payload = bundle.getString("payload") ?: ""
                // call sdk from notification data
                onPushReceived(context, listener, mapOf("payload" to payload), encryptionKey)
            } else {
                onError(ErrorCode.InvalidPayload)
            }
        }
    }

    fun onDeeplinkRequest(intent: Intent) {
        val action: String? = intent.action
        val data: Uri? = intent.data

        // Only VIEW intents that carry data are handled. Anything else is ignored silently.
        if (Intent.ACTION_VIEW == action && data != null) {
            this.onDeeplinkUrl(data.toString())
        }
    }

    private fun onDeeplinkUrl(deeplinkUrl: String) {
        // A link whose text before the first ':' equals the internal package name is only logged
        // and dropped, with no error. For example, "io.landeza.verify.internal:x?url=y" is
        // dropped.
        val uae : Boolean = checkUAE(deeplinkUrl)
        if(uae)
            return

        println("********************************************")
        val url = Uri.parse(deeplinkUrl)
        val baseUrl: String? = url.getQueryParameter("base_url")
        val action_token: String? = url.getQueryParameter("action_token")
        val authId: String? = url.getQueryParameter("id")
        val realmId: String? = url.getQueryParameter("realm_id")

        // All four query parameters must be present. If any is missing, InvalidDeeplink is
        // reported.
        if (baseUrl != null && action_token != null && authId != null && realmId !=null) {
            CoroutineScope(Dispatchers.Main).launch {
                // Ezto itself is passed as the callback target, so results reach the registered
                // service through the forwarding methods above.
                sendDeeplinkRequest(authId, baseUrl, action_token, realmId, this@Ezto)
            }
        } else {
            onError(ErrorCode.InvalidDeeplink)
        }
    }

    private fun checkUAE(deeplinkUrl: String): Boolean {
        // Define the package name you want to extract
        val packageName = "io.landeza.verify.internal"

        // Extract the sub string value before :
        val resultBundleId = deeplinkUrl.substringBefore(":")
        if (resultBundleId == packageName) {
            val url = deeplinkUrl.substringAfter("url=")
            println("MainActivity Extracted URL: $url")
            return true
        }
        return false
    }

    private fun showForceUpdate(context: Context) {
        // Validate page stack and create a new one.
        this.validatePageStack()

        CoroutineScope(Dispatchers.Main).launch {
            presentForceUpdate(context)
        }
    }

    /**
     * This is assigned only on the first run in eztoInit, before the connection is started.
     */
    private lateinit var referrerClient : InstallReferrerClient

}
