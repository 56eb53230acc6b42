package ly.img.android.opengl.textures

import android.opengl.GLES20

/**
 * A texture with a frame buffer to render into.
 */
open class GlFrameBufferTexture : GlTexture() {
    /**
     * 0 until the first changeSize; before that, record binds the default frame buffer.
     */
    private var frameBufferHandle = 0

    /** Gives the texture this size; its content is undefined until drawn. */
    fun changeSize(width: Int, height: Int) {
        // An unchanged size keeps the storage and its content; the handle check makes even a first
        // 0×0 call allocate.
        if (frameBufferHandle != 0 && width == this.width && height == this.height) return
        this.width = width
        this.height = height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // null data allocates the storage without filling it.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        if (frameBufferHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenFramebuffers(1, handles, 0)
            frameBufferHandle = handles[0]
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0
        )
        // Unbinds, so later drawing goes to the default frame buffer again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    /** Runs [draw] with this texture as the render target, its whole area as the viewport. */
    fun record(draw: () -> Unit) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        GLES20.glViewport(0, 0, width, height)
        draw()
        // Afterwards the default frame buffer is bound, whatever was bound before, and the
        // viewport is still this texture's.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }
}
