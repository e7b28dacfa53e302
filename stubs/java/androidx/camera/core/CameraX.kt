// Stand-in for CameraX's core (androidx.camera:camera-core), which no registry here serves, and a
// camera, a device these machines lack: only the members the SDK calls. Nothing is captured; a frame
// reaches the analyzers only when a run hands one to ProcessCameraProvider.deliverFrame.
package androidx.camera.core

import android.media.Image
import java.util.concurrent.Executor

@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalGetImage

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    internal fun deliver(frame: ImageProxy) {
        val analyzer = analyzer ?: return frame.close()
        // Every frame is handed on, even while the analyzer is still busy; CameraX by default
        // keeps only the latest frame.
        executor!!.execute { analyzer.analyze(frame) }
    }

    class Builder {
        fun build() = ImageAnalysis()
    }
}
