/*
 * Creates a new GlProgramLinearBlur instance on each call, as a function object.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur

internal object LinearBlurProgramFactory : (() -> GlProgramLinearBlur) {
    override fun invoke(): GlProgramLinearBlur = GlProgramLinearBlur()
}
