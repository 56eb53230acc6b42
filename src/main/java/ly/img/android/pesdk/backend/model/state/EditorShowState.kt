package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

/**
 * The image that the host has loaded and where its view shows it.
 */
class EditorShowState : StateObservable() {
    /** The loaded image's size in pixels. */
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    /** The image's rectangle in view pixels. */
    val imageRect = RectF()

    /**
     * Dispatches nothing; only setImageRect sends TRANSFORMATION.
     */
    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
    }

    fun setImageRect(rect: RectF) {
        // Copied in before the event, so listeners read the new rect.
        imageRect.set(rect)
        dispatchEvent(TRANSFORMATION)
    }

    companion object {
        const val TRANSFORMATION = "EditorShowState.TRANSFORMATION"
    }
}
