/*
 * Bridges a WebView page to native verification handlers by exposing three entry points to
 * JavaScript. messageHandlers only closes the transaction on success or failure.
 * messageHandlersWithResult returns a handler's JSON result straight to the caller.
 * messageHandlersAsync hands the result back later through the page's asyncCallback function. Both
 * result paths go through handleEvents, which maps an Events name to the matching handler.
 * setWebview must run before loadUrl or any async callback can reach the page.
 * setBottomSheetHandler must run before any Ezto pass event.
 */
package io.landeza.verify.sdk.handlers

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import io.landeza.verify.sdk.BottomSheetHandler
import io.landeza.verify.sdk.EztoService
import io.landeza.verify.sdk.PermissionInterface
import io.landeza.verify.sdk.enums.CloseReason
import io.landeza.verify.sdk.enums.Events
import io.landeza.verify.sdk.model.GenericError
import io.landeza.verify.sdk.model.SupportedEvents
import io.landeza.verify.sdk.service.PageStackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Request code that onActivityResult matches to send a GPS enable result to the device info
 * handler.
 */
const val ENABLE_GPS_REQUEST = 1000

/**
 * Any failure to load the iProov class, whether it is absent or fails to define, counts as
 * unavailable, so iProov events get iproovNotAvailable instead.
 */
private fun isIproovAvailable(): Boolean {
    try {
        Class.forName("com.iproov.sdk.IProov")
        return true
    } catch (e: ClassNotFoundException) {
        return false
    }
    catch (e: java.lang.NoClassDefFoundError)
    {
        return false
    }
}
/**
 * onFailure is run only for a page failure event, before the service is told the transaction
 * closed.
 */
class JavascriptHandlerService(val activity: FragmentActivity, val service: EztoService,
                               permissionInterface: PermissionInterface,
                            val onFailure: ()-> Unit
                               ) {

    /**
     * Every handler is built with the same activity, service and permission interface.
     */
    private val biometricHandler = BiometricHandler(activity, service, permissionInterface)
    private val deviceInfoHandler = DeviceInfoHandler(activity, service, permissionInterface)
    private val fidoHandler = FidoHandler(activity, service, permissionInterface)
    private val pushTokenHandler = PushTokenHandler(activity, service, permissionInterface)
    private val silentBindingHandler = SilentBindingHandler(activity, service, permissionInterface)
    private val systemServiceHandler = SystemServiceHandler(activity, service, permissionInterface)
    private val iProovHandler = IProovHandler(activity, service, permissionInterface)
    private val eztoPassHandler = EztoPassHandler(activity, service, permissionInterface)
    /**
     * Ezto pass events read this field; if it was never set, the access throws, and handleEvents
     * answers with the error JSON.
     */
    private lateinit var bottomSheetHandler: BottomSheetHandler

    private var wv: WebView? = null

    /**
     * Cancelling the job stops any async call still running, so it never evaluates its callback on
     * the page.
     */
    fun dispose() {
        System.out.print("disposing transaction")
        biometricHandler.dispose()
        fidoHandler.dispose()
        pushTokenHandler.dispose()
        iProovHandler.dispose()
        job.cancel()

    }
    // Parent of every async call, so dispose cancels each one still running.
    private val job = SupervisorJob()

    /**
     * Any other request code is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == ENABLE_GPS_REQUEST)
            deviceInfoHandler.onGpsEnabledResult(resultCode == Activity.RESULT_OK)
    }

    fun setWebview(webView: WebView) {
        wv = webView
    }

    fun loadUrl(url: String) {
        wv?.loadUrl(url)
    }


    /**
     * Only success and failure names act here, and data is unused; any other name does nothing.
     */
    @JavascriptInterface
     fun messageHandlers(name: String, data: String = "") {
        System.out.print("******messageHandler called")
        when (name) {
            Events.success.name -> {service.onClosed(CloseReason.TransactionCompleted)
                PageStackService.getInstance().removeFromStack(activity)
            }
            Events.failure.name -> {
                onFailure()
                service.onClosed(CloseReason.TransactionCompleted)
                PageStackService.getInstance().removeFromStack(activity)
            }

        }
    }

    /**
     * runBlocking holds the JavaScript bridge thread until the handler finishes, so the page gets
     * the result as the call's return value.
     */
    @JavascriptInterface
    fun messageHandlersWithResult(name: String, data: String = ""): String{
       return runBlocking {  return@runBlocking handleEvents(name, data) }
    }

    @JavascriptInterface
    fun messageHandlersAsync(name: String, data: String = "")  {
       // Runs on the main thread as a child of job, so dispose can cancel it.
       CoroutineScope(Dispatchers.Main + job).launch {
            val result  = handleEvents(name, data)
            evaluateJS(name, result)
        }
    }

    private suspend fun handleEvents(name: String, data: String = "") : String {
        return try {
        // valueOf throws for a name that has no Events entry, and the generic catch below turns
        // that into error JSON.
        var handlerName = Events.valueOf(name)
        when (handlerName) {
            Events.checkBiometric -> biometricHandler.checkBiometric()
            Events.registerBiometric -> biometricHandler.registerBiometric(data)
            Events.verifyBiometric -> biometricHandler.verifyBiometric(data)
            Events.registerFido -> fidoHandler.registerFido(data)
            Events.isJsFidoSupported -> fidoHandler.isJsFidoSupported()
            Events.signFido -> fidoHandler.signFido(data)
            Events.getFcmToken -> pushTokenHandler.getFcmToken()
            Events.registerSilentBinding -> silentBindingHandler.registerSilentBinding(data)
            Events.verifySilentBinding -> silentBindingHandler.verifySilentBinding(data)
            Events.readDeviceDetails -> deviceInfoHandler.readDeviceDetails()
            Events.copyToClipboard -> systemServiceHandler.copyToClipboard(data)
            // These return an empty result here; closing the transaction happens only through
            // messageHandlers.
            Events.success -> ""
            Events.failure -> ""
            Events.registerIproov -> {
                if(isIproovAvailable())
                    iProovHandler.register(data)
                else
                    iProovHandler.iproovNotAvailable()
            }
            Events.verifyIproov -> {
                if(isIproovAvailable())
                    iProovHandler.verify(data)
                else
                    iProovHandler.iproovNotAvailable()
            }
            Events.isEventSupported -> {
                // Lists the name of every Events entry, so the page can check an event before it
                // calls it.
                val supportedEvents = Events.values().map { it.name }.toList()
                SupportedEvents(true, "", supportedEvents).toJson()
            }
            Events.getCurrentNetwork -> systemServiceHandler.getCurrentNetwork()
            Events.loadSekuraSessionUrl -> systemServiceHandler.loadSekuraSessionUrl(data)
            Events.isCustomSchemeRegisteredOnApp -> systemServiceHandler.isCustomSchemeRegisteredOnApp(data)

            Events.registerEztoPass ->
                  eztoPassHandler.registerEztoPass(data, bottomSheetHandler)

            Events.createSdm ->
                    eztoPassHandler.createSdm(data, bottomSheetHandler)

            Events.getSdmNdef ->
                eztoPassHandler.getSdmNdef(bottomSheetHandler)

        }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled call stops and is not answered as an
            // error.
            throw e
        } catch (e: Exception) {
            // An event this version lacks, or page data a handler cannot use, is answered with an
            // error instead of being thrown on the page's call.
            GenericError(false, e.message ?: "", systemServiceHandler.getDeviceInfo()).toJson()
        }
    }

        /**
         * The result is inserted raw as the second argument, so it must be a valid JavaScript
         * expression such as JSON. For example, the name checkBiometric with the result
         * {"ok":true} evaluates asyncCallback('checkBiometric',{"ok":true}). Posting to the
         * WebView moves the evaluation onto its thread.
         */
        private fun evaluateJS(handlerName: String, result: String) {
            wv?.post {
                wv?.evaluateJavascript("javascript:asyncCallback('$handlerName',$result)") { }
            }
        }

        fun setBottomSheetHandler(bottomSheetHandler: BottomSheetHandler) {
            this.bottomSheetHandler = bottomSheetHandler
        }
    }
