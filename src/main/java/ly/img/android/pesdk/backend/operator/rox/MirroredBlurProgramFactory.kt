/*
 * Creates a new GlProgramMirroredBlur instance on every call, as a no-argument function object.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur

internal object MirroredBlurProgramFactory : (() -> GlProgramMirroredBlur) {
    override fun invoke(): GlProgramMirroredBlur = GlProgramMirroredBlur()
}
