package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlFragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlVertexShader

/**
 * A source texture and its downscaled levels in one texture, for GL ES 2, which can't mip-map a
 * texture of any size. Level 0 is the source at (0, 0); each further level is half the one before,
 * in a column to its right, until the shorter side would fall below [MIN_LEVEL_SIZE]. The
 * remaining of the [LOD_COUNT] level rectangles repeat the smallest level.
 */
class GlVirtualMipMapTexture : GlFrameBufferTexture() {

    /** x, y, width and height of each level, in pixels of this texture. */
    val lodRectValues = IntArray(LOD_COUNT * 4)

    val lodCount: Int get() = LOD_COUNT

    /**
     * The levels actually drawn; the remaining rectangles up to LOD_COUNT repeat the last of them.
     */
    private var levelCount = 1
    private val copyProgram by lazy { GlProgramCopy() }

    /** Copies [source] into level 0 and draws each smaller level from it. */
    fun update(source: GlTexture) {
        layOutLevels(source.width, source.height)
        val rects = lodRectValues.toList().chunked(4)
        // Wide enough for level 0, the gap and level 1, and tall enough for the taller of level 0
        // and the column.
        changeSize(rects.maxOf { it[0] + it[2] }, rects.maxOf { it[1] + it[3] })
        record {
            copyProgram.use()
            source.bindTexture(copyProgram.getUniform("u_image"), GLES20.GL_TEXTURE0)
            // Each level is drawn from the source, not from the level before, into the viewport of
            // its rectangle.
            for ((x, y, width, height) in rects.take(levelCount)) {
                GLES20.glViewport(x, y, width, height)
                copyProgram.draw()
            }
        }
    }

    private fun layOutLevels(sourceWidth: Int, sourceHeight: Int) {
        var rect = intArrayOf(0, 0, sourceWidth, sourceHeight)
        var columnY = 0
        levelCount = 1
        for (level in 0 until LOD_COUNT) {
            // Example: a 100×60 source gets levels 50×30, 25×15, 13×8 and 7×4 at x 101, y 0, 31,
            // 47 and 56; 7×4 halved would fall below 4, so levelCount is 5.
            if (level > 0 && minOf(rect[2], rect[3]) / 2 >= MIN_LEVEL_SIZE) {
                rect = intArrayOf(sourceWidth + LEVEL_GAP, columnY, (rect[2] + 1) / 2, (rect[3] + 1) / 2)
                columnY += rect[3] + LEVEL_GAP
                levelCount = level + 1
            }
            // Once halving stops, rect stays the smallest level and fills every later slot.
            rect.copyInto(lodRectValues, level * 4)
        }
    }

    /**
     * Draws the sampled texture unchanged over the whole viewport.
     */
    private class GlProgramCopy : GlProgram(
        GlVertexShader(
            "attribute vec4 a_position;\nattribute vec4 a_texCoord;\nvarying vec2 v_texCoord;\n" +
                "void main() {\n    gl_Position = a_position;\n    v_texCoord = a_texCoord.xy;\n}"
        ),
        GlFragmentShader(
            "precision mediump float;\nuniform sampler2D u_image;\nvarying vec2 v_texCoord;\n" +
                "void main() {\n    gl_FragColor = texture2D(u_image, v_texCoord);\n}"
        )
    )

    companion object {
        /** The number of level rectangles, as the shaders declare them. */
        const val LOD_COUNT = 8
        const val MIN_LEVEL_SIZE = 4
        /** The gap in pixels between two levels. */
        private const val LEVEL_GAP = 1
    }
}
