// Stand-in for CameraX's preview view (androidx.camera:camera-view), not served here; see
// androidx/camera/core/CameraX.kt. A plain black view where the camera image would show.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider = object : Preview.SurfaceProvider {}

    init {
        setBackgroundColor(Color.BLACK)
    }
}
