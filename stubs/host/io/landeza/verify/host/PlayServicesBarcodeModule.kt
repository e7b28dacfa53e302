/*
 * Stand-in for Google Play services' barcode module: the unbundled ML Kit scanner
 * (play-services-mlkit-barcode-scanning) has its detector loaded from the Play services app on a
 * device, which these machines lack. A Robolectric shadow of BarcodeScanning.getClient (registered
 * in robolectric.properties) gives a scanner that reads the frame's luminance plane with ZXing and
 * answers each QR code as an ML Kit Barcode. qrFrame is a camera pointed at a QR code: the frame a
 * run hands to the CameraX stand-in; closing it closes its image, as closing a camera frame does.
 */
package io.landeza.verify.host

import android.graphics.ImageFormat
import android.media.Image
import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

@Implements(BarcodeScanning::class)
class PlayServicesBarcodeModule {
    companion object {
        @Implementation
        @JvmStatic
        fun getClient(options: BarcodeScannerOptions): BarcodeScanner {
            // On a device ML Kit's init provider, merged into the host app's manifest, has set up its
            // context before any scanner is made; this build merges no manifests.
            MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication(), listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
            // Only process is answered. Any other BarcodeScanner call, close included, throws
            // UnsupportedOperationException, where ML Kit's scanner supports them.
            return proxy(BarcodeScanner::class.java) { name, args ->
                when (name) {
                    // As ML Kit does, the frame is read after process returns, once the looper runs.
                    "process" -> TaskCompletionSource<List<Barcode>>().also { result ->
                        Handler(Looper.getMainLooper()).post {
                            try {
                                result.setResult(decode(args[0] as InputImage))
                            } catch (e: IllegalStateException) {
                                result.setException(e)
                            }
                        }
                    }.task
                    else -> throw UnsupportedOperationException(name)
                }
            }
        }

        private fun decode(image: InputImage): List<Barcode> {
            // Only frames with a mediaImage are read here. An InputImage made from a bitmap or a
            // byte array gives no barcode, where ML Kit decodes those too.
            val media = image.mediaImage ?: return emptyList()
            val plane = media.planes[0]
            val luminance = ByteArray(plane.buffer.remaining()).also { plane.buffer.duplicate().get(it) }
            val source = PlanarYUVLuminanceSource(luminance, plane.rowStride, media.height, 0, 0, media.width, media.height, false)
            val text = try {
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                return emptyList()
            }
            return listOf(Barcode(proxy(BarcodeSource::class.java) { name, _ ->
                when (name) {
                    "getRawValue", "getDisplayValue" -> text
                    "getRawBytes" -> text.toByteArray()
                    "getFormat" -> Barcode.FORMAT_QR_CODE
                    "getValueType" -> Barcode.TYPE_TEXT
                    else -> null
                }
            }))
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args ?: emptyArray()) } as T
    }
}

/** A YUV_420_888 camera frame whose luminance shows [text] as a QR code. */
fun qrFrame(text: String, size: Int = 240): ImageProxy {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val luminance = ByteArray(size * size) { if (matrix[it % size, it / size]) 0 else -1 }
    val plane = object : Image.Plane() {
        override fun getRowStride() = size
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
    }
    val image = object : Image() {
        var closed = false
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = size
        override fun getHeight() = size
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = if (closed) throw IllegalStateException("Image is already closed") else arrayOf(plane, plane, plane)
        override fun close() { closed = true }
    }
    return object : ImageProxy {
        override val image = image
        override val imageInfo = object : ImageInfo { override val rotationDegrees = 0 }
        override fun close() = image.close()
    }
}
