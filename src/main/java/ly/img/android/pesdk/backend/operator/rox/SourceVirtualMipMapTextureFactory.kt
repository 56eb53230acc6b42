/*
 * Creates a new, unconfigured GlVirtualMipMapTexture on every call, as a function object.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlVirtualMipMapTexture

internal object SourceVirtualMipMapTextureFactory : (() -> GlVirtualMipMapTexture) {
    override fun invoke(): GlVirtualMipMapTexture = GlVirtualMipMapTexture()
}
