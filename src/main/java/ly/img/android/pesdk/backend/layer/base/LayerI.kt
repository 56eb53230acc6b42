package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas

/**
 * A layer that a host draws over its image.
 */
interface LayerI {
    /** True when what the layer shows has changed since it was last drawn. */
    val needsRedraw: Boolean

    /**
     * Draws onto the host's canvas, in the canvas's coordinates.
     */
    fun draw(canvas: Canvas)
}
