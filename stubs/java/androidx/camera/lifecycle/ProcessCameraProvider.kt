// Stand-in for CameraX's lifecycle binding (androidx.camera:camera-lifecycle), not served here; see
// androidx/camera/core/CameraX.kt. It keeps the bound use cases and hands them the frames a run gives.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {

    private val bound = mutableListOf<UseCase>()

    /**
     * The owner is ignored, so use cases stay bound after its lifecycle ends, unlike in CameraX.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        bound.addAll(useCases)
    }

    fun unbindAll() = bound.clear()

    /** The camera's side: a frame for every bound analysis. */
    fun deliverFrame(frame: ImageProxy) {
        bound.filterIsInstance<ImageAnalysis>().forEach { it.deliver(frame) }
    }

    companion object {
        private val provider = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { it.set(provider) }
    }
}
