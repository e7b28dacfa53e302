package io.landeza.verify.sdk

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

internal class BarcodeAnalyser(
    val callback: (barcode: Barcode?) -> Unit,
) : ImageAnalysis.Analyzer {

    // only the first detected barcode is passed to the callback
    private var scannedOnce = false;

    // Restricting detection to QR codes skips decoding other barcode formats.
    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_QR_CODE,
        )
        .build()

    // One scanner client serves every frame.
    private val scanner = BarcodeScanning.getClient(options)

    /**
     * Needed because imageProxy.image is an experimental CameraX API.
     */
    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {

            // Passing the frame's rotation lets ML Kit read codes in frames that are not upright.
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    if (barcodes.size > 0 && !scannedOnce) {
                        scannedOnce = true
                        callback(barcodes.first())
                    }
                }
                .addOnFailureListener {
                }
                // Closed once ML Kit is done with the frame; CameraX delivers no further frames
                // until each proxy is closed.
                .addOnCompleteListener { imageProxy.close() }
        } else {
            imageProxy.close()
        }
    }
}
