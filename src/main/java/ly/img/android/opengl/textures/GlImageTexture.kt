package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A texture filled from a Bitmap; the bitmap's top row is texture row 0.
 */
class GlImageTexture : GlTexture() {
    /**
     * Uploads at level 0 and takes the bitmap's size; the bitmap is neither kept nor recycled
     * here.
     */
    fun setBitmap(bitmap: Bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        width = bitmap.width
        height = bitmap.height
    }
}
