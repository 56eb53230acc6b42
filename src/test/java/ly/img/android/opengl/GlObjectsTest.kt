/*
 * Runs under Robolectric with RecordingGLES20 as the GLES20 shadow, so the shader sources handed
 * to GL can be read back as strings. It checks that each of the four blur programs builds a
 * fragment shader that declares the image sampler and the lod-rect array and samples through
 * textureVirtualMipMap2D. It also checks that a virtual mip-map packs its levels into one atlas,
 * and that a blur program rescales pixel lengths by its render size.
 */
package ly.img.android.opengl

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class GlObjectsTest {

    @Test
    fun blurProgramsBuildFromGlslWithTheUniformsThatSetUniformImageLooksUp() {
        for (program in listOf(GlProgramRadialBlur(), GlProgramMirroredBlur(), GlProgramLinearBlur(), GlProgramGaussianBlur())) {
            // Clearing before each use() leaves only this program's sources, so single() finds
            // exactly one fragment shader; it throws if none or several contain gl_FragColor.
            RecordingGLES20.shaderSources.clear()
            program.use()
            val fragment = RecordingGLES20.shaderSources.single { "gl_FragColor" in it }
            assertFalse(fragment, '#' in fragment || "virtualMipMap2D" in fragment)
            assertTrue(fragment, "uniform sampler2D texu_image;" in fragment)
            assertTrue(fragment, "uniform ivec4 lodRectu_image[${GlVirtualMipMapTexture.LOD_COUNT}];" in fragment)
            assertTrue(fragment, "textureVirtualMipMap2D(texu_image, lodRectu_image, v_texCoord" in fragment)
        }
    }

    @Test
    fun virtualMipMapHalvesItsLevelsDownToTheFloorAndRepeatsTheSmallest() {
        val source = GlFrameBufferTexture().apply { changeSize(100, 60) }
        val mipMap = GlVirtualMipMapTexture().apply { update(source) }
        // Level 0 keeps 100x60 at the origin. Each further level halves the one before, rounding
        // up, and sits in the column from x 101, one pixel below the last: 50x30 at y 0, 25x15 at
        // y 31, 13x8 at y 47 and 7x4 at y 56. That last rect then fills the remaining slots.
        val smallest = intArrayOf(101, 56, 7, 4)
        val expected = intArrayOf(0, 0, 100, 60, 101, 0, 50, 30, 101, 31, 25, 15, 101, 47, 13, 8) +
            smallest + smallest + smallest + smallest
        assertArrayEquals(expected, mipMap.lodRectValues)
        // The atlas is 101 plus level 1's 50 pixels wide, and as tall as level 0.
        assertEquals(151 to 60, mipMap.width to mipMap.height)
    }

    @Test
    fun conversionsScalePixelsToTheRenderedTextureAndKeepFractions() {
        val program = GlProgramRadialBlur().apply { setRenderSize(2000, 500) }
        assertEquals(10f, program.convertAbsolute(40f), 0f)
        assertArrayEquals(floatArrayOf(0.25f, 0.75f), program.convertRelative(0.25f, 0.75f), 0f)
    }
}
