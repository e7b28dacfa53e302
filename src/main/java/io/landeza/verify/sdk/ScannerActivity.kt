/*
 * Lets the user scan a QR code and opens its text as a push payload. On create the activity joins
 * the page stack and asks for the camera in a lifecycle coroutine. The view model hears the answer
 * whether or not it was granted. When granted, the back camera feeds the preview and a barcode
 * analyser on the main thread. The first barcode with raw text stops the camera, opens the
 * verification page with the encryptionKey this activity was started with, and removes the
 * activity from the stack.
 */
package io.landeza.verify.sdk

import android.Manifest
import android.os.Bundle
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.mlkit.vision.barcode.common.Barcode
import io.landeza.verify.sdk.service.PageStackService
import io.landeza.verify.sdk.viewmodels.QrScannerViewModel
import kotlinx.coroutines.launch

/**
 * The QR scanner screen: with the camera allowed, it shows the preview and reads frames until a
 * QR code is found; the code's text opens the verification page as a push payload.
 */
class ScannerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Joins the stack before anything else; onScanned removes it.
        PageStackService.getInstance().addToStack(this)
        super.onCreate(savedInstanceState)
        val vm = QrScannerViewModel(this, Ezto.getInstance())
        val previewView = PreviewView(this)
        setContentView(previewView)

        lifecycleScope.launch {
            val granted = permissionsBuilder(Manifest.permission.CAMERA).build().sendSuspend().allGranted()
            vm.setPermissionResult(granted)
            // Without the camera no preview is bound, and the screen stays empty.
            if (granted) startCamera(previewView)
        }
    }

    private fun startCamera(previewView: PreviewView) {
        // get() blocks until the provider is ready.
        val provider = ProcessCameraProvider.getInstance(this).get()
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val analysis = ImageAnalysis.Builder().build().also {
            it.setAnalyzer(ContextCompat.getMainExecutor(this), BarcodeAnalyser(::onScanned))
        }
        // Unbinding first means a second call does not stack another set of use cases on the
        // lifecycle.
        provider.unbindAll()
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }

    private fun onScanned(barcode: Barcode?) {
        // A null barcode or one without raw text returns, and scanning goes on.
        val payload = barcode?.rawValue ?: return
        // Stops the analysis, so no later frame opens the page a second time.
        ProcessCameraProvider.getInstance(this).get().unbindAll()
        receivePush(this, mapOf("payload" to payload), intent.getStringExtra("encryptionKey"))
        PageStackService.getInstance().removeFromStack(this)
    }
}
