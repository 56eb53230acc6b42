package ly.img.android.opengl.canvas

import android.opengl.GLES20
import androidx.annotation.Size
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A GL program that draws one quad filling its target. It is built on first use, on the GL
 * thread. The programs render the whole image, so a fraction of the image is already a texture
 * coordinate of what is rendered; values in image pixels are scaled by [setRenderSize].
 */
abstract class GlProgram(
    private val vertexShader: GlVertexShader,
    private val fragmentShader: GlFragmentShader
) {
    /**
     * 0 until the program is built; handle() builds it on its first call.
     */
    private var programHandle = 0
    /**
     * Texture pixels per image pixel; 1 until setRenderSize is called.
     */
    private var absoluteScale = 1f

    private fun handle(): Int {
        if (programHandle == 0) {
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertexShader.compile())
            GLES20.glAttachShader(program, fragmentShader.compile())
            // Locations must be bound before linking, as they take effect only at link time;
            // draw() relies on 0 and 1.
            GLES20.glBindAttribLocation(program, POSITION_ATTRIBUTE, "a_position")
            GLES20.glBindAttribLocation(program, TEXTURE_COORDINATE_ATTRIBUTE, "a_texCoord")
            GLES20.glLinkProgram(program)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            // A failed link throws with GL's info log, and programHandle stays 0, so the next call
            // builds again.
            check(status[0] == GLES20.GL_TRUE) { "Program did not link: " + GLES20.glGetProgramInfoLog(program) }
            programHandle = program
            // Runs after programHandle is set, so a subclass that reads uniforms here gets this
            // program instead of starting a new build.
            onHandlesInvalid()
        }
        return programHandle
    }

    /** The location of the uniform [name] in the built program. */
    fun getUniform(name: String): Int = GLES20.glGetUniformLocation(handle(), name)

    /** Makes this the current program, so its uniforms can be set. */
    fun use() = GLES20.glUseProgram(handle())

    /**
     * The width in pixels of the whole image and of the texture being rendered from it.
     */
    fun setRenderSize(imageWidth: Int, textureWidth: Int) {
        // Example: a 4000 px wide image rendered into a 1000 px texture gives 0.25, so 40 image
        // pixels become 10.
        absoluteScale = textureWidth.toFloat() / imageWidth
    }

    /** A value in pixels of the whole image, in pixels of the texture being rendered. */
    fun convertAbsolute(value: Float): Float = value * absoluteScale

    /** A fraction of the image, in texture coordinates of what is rendered. */
    fun convertRelative(value: Float): Float = value

    /**
     * The pair unchanged, in a new array, since a fraction of the image is already a texture
     * coordinate.
     */
    @Size(2)
    fun convertRelative(x: Float, y: Float): FloatArray = floatArrayOf(convertRelative(x), convertRelative(y))

    /** Draws the quad into the bound frame buffer's viewport; call after [use] and the uniforms. */
    fun draw() {
        GLES20.glEnableVertexAttribArray(POSITION_ATTRIBUTE)
        // The buffers are shared by all programs; GL reads each from its position, which stays 0.
        GLES20.glVertexAttribPointer(POSITION_ATTRIBUTE, 2, GLES20.GL_FLOAT, false, 0, POSITIONS)
        GLES20.glEnableVertexAttribArray(TEXTURE_COORDINATE_ATTRIBUTE)
        GLES20.glVertexAttribPointer(TEXTURE_COORDINATE_ATTRIBUTE, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDINATES)
        // Four vertices in strip order make two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    /** Sets the uniform `offset`: [left, top, right, bottom] margins of the image in the target. */
    open fun setOffset(left: Float, top: Float, right: Float, bottom: Float) =
        GLES20.glUniform4f(getUniform("offset"), left, top, right, bottom)

    /**
     * Needs at least four entries; any after the fourth are ignored.
     */
    open fun setOffset(@Size(4) offset: FloatArray) = setOffset(offset[0], offset[1], offset[2], offset[3])

    /** Called when the program has been (re)built: cached uniform locations are stale. */
    open fun onHandlesInvalid() {}

    private companion object {
        const val POSITION_ATTRIBUTE = 0
        const val TEXTURE_COORDINATE_ATTRIBUTE = 1

        // A triangle strip over the whole target; texture row 0 is drawn at the target's row 0.
        val POSITIONS = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        /**
         * Paired with POSITIONS vertex by vertex: (0, 0) goes to (-1, -1) and (1, 1) to (1, 1).
         */
        val TEXTURE_COORDINATES = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        /**
         * Direct and in native order because GL reads the memory itself; 4 bytes per float.
         */
        fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
