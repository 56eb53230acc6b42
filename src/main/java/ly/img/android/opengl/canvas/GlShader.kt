package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlVirtualMipMapTexture

/**
 * Shader source in the programs' conventions, compiled as GLSL on the GL thread.
 */
open class GlShader(private val type: Int, private val source: String) {

    /**
     * Compiles the source, turned into GLSL, and returns the shader's handle.
     */
    fun compile(): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, toGlsl(source))
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A failed compile throws IllegalStateException carrying GL's info log.
        check(status[0] == GLES20.GL_TRUE) { "Shader did not compile: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }

    private companion object {
        /**
         * The markers only annotate the source; each is dropped together with the whitespace after
         * it.
         */
        val UNIT_MARKER = Regex("#(ABSOLUTE|RELATIVE)\\s+")
        /**
         * NAME is made of word characters; the second # ends it.
         */
        val VIRTUAL_MIP_MAP = Regex("virtualMipMap2D#(\\w+)#")
        /**
         * Index of the last level rectangle: 7 while LOD_COUNT is 8.
         */
        const val LAST = GlVirtualMipMapTexture.LOD_COUNT - 1

        /**
         * Samples the level rectangles of a virtual mip map (see [GlVirtualMipMapTexture]) for
         * `lod`, blending the two nearest levels. Coordinates stay half a texel inside a level,
         * so no neighbour is read.
         */
        val SAMPLER_FUNCTIONS = """
            vec4 virtualMipMapLevel(sampler2D tex, vec4 rect, vec2 atlasSize, vec2 coord) {
                return texture2D(tex, clamp(rect.xy + coord * rect.zw, rect.xy + 0.5, rect.xy + rect.zw - 0.5) / atlasSize);
            }
            vec4 textureVirtualMipMap2D(sampler2D tex, ivec4 lodRect[${LAST + 1}], vec2 coord, float lod) {
                vec4 last = vec4(lodRect[$LAST]);
                vec2 atlasSize = vec2(float(lodRect[1].x + lodRect[1].z), max(float(lodRect[0].w), last.y + last.w));
                float level = min(floor(lod), $LAST.0);
                vec4 lower = last;
                vec4 upper = last;
                for (int i = 0; i < $LAST; i++) {
                    if (float(i) == level) {
                        lower = vec4(lodRect[i]);
                        upper = vec4(lodRect[i + 1]);
                    }
                }
                return mix(virtualMipMapLevel(tex, lower, atlasSize, coord), virtualMipMapLevel(tex, upper, atlasSize, coord), fract(lod));
            }
            
        """.trimIndent()

        /**
         * Removes the `#ABSOLUTE` / `#RELATIVE` markers and turns each `virtualMipMap2D#NAME#`
         * into the uniforms `texNAME` and `lodRectNAME`, which `textureVirtualMipMap2D(NAME, ...)`
         * then samples.
         */
        fun toGlsl(source: String): String {
            var code = UNIT_MARKER.replace(source, "")
            // Collected before the rewrite below, which removes the markers.
            val names = VIRTUAL_MIP_MAP.findAll(code).map { it.groupValues[1] }.toList()
            // Without a virtual mip map the source stays as it is and gets no helper functions.
            if (names.isEmpty()) return code
            code = VIRTUAL_MIP_MAP.replace(code) {
                val name = it.groupValues[1]
                "uniform sampler2D tex$name;\nuniform ivec4 lodRect$name[${LAST + 1}];"
            }
            // GLSL needs a function declared before its use, so the helpers go in front of the
            // first `uniform sampler2D tex` declaration.
            code = code.replaceFirst("uniform sampler2D tex", SAMPLER_FUNCTIONS + "uniform sampler2D tex")
            for (name in names) {
                // Example: `textureVirtualMipMap2D(Image, uv, lod)` becomes
                // `textureVirtualMipMap2D(texImage, lodRectImage, uv, lod)`; only calls with the
                // comma right after the name match.
                code = code.replace("textureVirtualMipMap2D($name,", "textureVirtualMipMap2D(tex$name, lodRect$name,")
            }
            return code
        }
    }
}

class GlVertexShader(source: String) : GlShader(GLES20.GL_VERTEX_SHADER, source)

class GlFragmentShader(source: String) : GlShader(GLES20.GL_FRAGMENT_SHADER, source)
