/*
 * Creates a new frame buffer texture on each call, passing GL_LINEAR to setBehave before returning
 * it.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture

internal object FrameBufferTextureFactory : (() -> GlFrameBufferTexture) {
    override fun invoke(): GlFrameBufferTexture = GlFrameBufferTexture().apply {
        setBehave(GLES20.GL_LINEAR)
    }
}
