/*
 * Creates a new GlProgramGaussianBlur instance on every call, as a no-argument function object.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur

internal object GaussianBlurProgramFactory : (() -> GlProgramGaussianBlur) {
    override fun invoke(): GlProgramGaussianBlur = GlProgramGaussianBlur()
}
