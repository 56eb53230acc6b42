/*
 * Creates a new GlProgramRadialBlur instance on each call, as a function object.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur

internal object RadialBlurProgramFactory : (() -> GlProgramRadialBlur) {
    override fun invoke(): GlProgramRadialBlur = GlProgramRadialBlur()
}
