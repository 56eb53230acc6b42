package ly.img.android.opengl.textures

import android.opengl.GLES20

/**
 * A GL texture: what the render operations take as their source and give as their result. Its
 * GL texture is made on first use, on the GL thread.
 */
abstract class GlTexture {
    /**
     * 0 until the texture has been given content or a size.
     */
    var width = 0
        protected set
    var height = 0
        protected set

    private var filter = GLES20.GL_LINEAR
    private var handle = 0

    protected val textureHandle: Int
        get() {
            // GL ES 2 samples a texture whose sides aren't powers of two only with edge clamping
            // and no mip-map filter; these settings allow any size.
            if (handle == 0) {
                val handles = IntArray(1)
                GLES20.glGenTextures(1, handles, 0)
                handle = handles[0]
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
            }
            return handle
        }

    /** Sets the filtering, GL_LINEAR or GL_NEAREST, that the texture is made with. */
    fun setBehave(filter: Int) {
        // Takes effect only when the GL texture is not yet made; it does not change one that
        // exists.
        this.filter = filter
    }

    /**
     * Binds the texture to [unit] (GL_TEXTURE0, ...) and points the sampler at [location] to it.
     */
    fun bindTexture(location: Int, unit: Int) {
        GLES20.glActiveTexture(unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // The sampler takes the index of the unit: GL_TEXTURE2 gives 2.
        GLES20.glUniform1i(location, unit - GLES20.GL_TEXTURE0)
    }
}
