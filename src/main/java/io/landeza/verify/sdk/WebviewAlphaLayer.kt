/*
 * Graphics-layer block that sets whatever layer it is applied to at half opacity.
 */
package io.landeza.verify.sdk

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object WebviewAlphaLayer: (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.5f
    }
}
