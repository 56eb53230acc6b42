package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

public abstract class GlProgramBase_LinearBlur extends GlProgram {

    private int u_blurRadius_handle = -1;

    /**
     * Sets the uniform float blur radius in pixel.
     */

    public void setUniformBlurRadius(float u_blurRadius) {
        // Converts from pixels to the shader's absolute coordinate system; u_blurRadius is
        // declared "#ABSOLUTE".
        setUniformBlurRadiusRawData(convertAbsolute(u_blurRadius));
    }

    /**
     * Sets the uniform float blur radius in pixel.
     * Must be already scaled to the absolute coordinate system of the shader.
     */

    @SuppressWarnings("WeakerAccess")
    public void setUniformBlurRadiusRawData(float u_blurRadius) {
        // The handle is cached after the first lookup; -1 means it has not been resolved yet, and
        // onHandlesInvalid sets it back to -1.
        int location = u_blurRadius_handle;
        if (location == -1) {
            location = u_blurRadius_handle = getUniform("u_blurRadius");
        }

        GLES20.glUniform1f(location, u_blurRadius);
    }

    private int u_endPosition_handle = -1;

    /**
     * Sets the uniform float endPosition in relative screen coordinates.
     *
     * @see #setUniformEndPositionRawData(float, float)
     */

    public void setUniformEndPosition(float u_endPositionX, float u_endPositionY) {
        // Screen-relative input in 0..1 is mapped into shader coordinates; the uniform is declared
        // "#RELATIVE".
        setUniformEndPositionRawData(convertRelative(u_endPositionX, u_endPositionY));
    }

    /**
     * Sets the uniform float endPosition in relative screen coordinates.
     * Must be already scaled to the coordinate system of the shader.
     *
     * @see #convertRelative(float, float)
     */

    @SuppressWarnings("WeakerAccess")
    public void setUniformEndPositionRawData(float u_endPositionX, float u_endPositionY) {
        // The float pair and array overloads share one cached location, so both must keep using
        // the name "u_endPosition".
        int location = u_endPosition_handle;
        if (location == -1) {
            location = u_endPosition_handle = getUniform("u_endPosition");
        }

        GLES20.glUniform2f(location, u_endPositionX, u_endPositionY);
    }

    /**
     * Sets the uniform float endPosition in relative screen coordinates.
     * Must be already scaled to the coordinate system of the shader.
     *
     * @param u_endPosition A float value array of two values -> [x screen position (0.0 - 1.0), y screen position (0.0 - 1.0)]
     *
     * @see #convertRelative(float, float)
     */
    public void setUniformEndPositionRawData(@Size(2) float[] u_endPosition) {
        int location = u_endPosition_handle;
        if (location == -1) {
            location = u_endPosition_handle = getUniform("u_endPosition");
        }

        GLES20.glUniform2fv(location, 1, u_endPosition, 0);
    }

    private int u_startPosition_handle = -1;

    /**
     * Sets the uniform float startPosition in relative screen coordinates.
     *
     * @see #setUniformStartPositionRawData(float, float)
     */

    public void setUniformStartPosition(float u_startPositionX, float u_startPositionY) {
        // The start and end positions must both go through convertRelative, because the shader
        // subtracts one from the other.
        setUniformStartPositionRawData(convertRelative(u_startPositionX, u_startPositionY));
    }

    /**
     * Sets the uniform float startPosition in relative screen coordinates.
     * Must be already scaled to the coordinate system of the shader.
     *
     * @see #convertRelative(float, float)
     */

    @SuppressWarnings("WeakerAccess")
    public void setUniformStartPositionRawData(float u_startPositionX, float u_startPositionY) {
        // The location is resolved lazily and reset by onHandlesInvalid when the program's handles
        // change.
        int location = u_startPosition_handle;
        if (location == -1) {
            location = u_startPosition_handle = getUniform("u_startPosition");
        }

        GLES20.glUniform2f(location, u_startPositionX, u_startPositionY);
    }

    /**
     * Sets the uniform float startPosition in relative screen coordinates.
     * Must be already scaled to the coordinate system of the shader.
     *
     * @param u_startPosition A float value array of two values -> [x screen position (0.0 - 1.0), y screen position (0.0 - 1.0)]
     *
     * @see #convertRelative(float, float)
     */
    public void setUniformStartPositionRawData(@Size(2) float[] u_startPosition) {
        int location = u_startPosition_handle;
        if (location == -1) {
            location = u_startPosition_handle = getUniform("u_startPosition");
        }

        GLES20.glUniform2fv(location, 1, u_startPosition, 0);
    }

    private int offset_handle = -1;

    /**
     * Set the offset to the given Texture, to put it in the right position / as the right dimension.
     * The stuff you draw on the render area gets then always drawn correct on the target display viewPort.
     */
    @Override
    public void setOffset(float offsetX, float offsetY, float offsetZ, float offsetW) {
        // The offset location is shared by both setOffset overloads.
        int location = offset_handle;
        if (location == -1) {
            location = offset_handle = getUniform("offset");
        }

        GLES20.glUniform4f(location, offsetX, offsetY, offsetZ, offsetW);
    }

    /**
     * Sets the uniform highp vec4 offset
     *
     * @param offset array of four values -> [left offset, top offset, right offset, bottom offset]
     * @see #setOffset(float, float, float, float)
     */
    @Override
    public void setOffset(@Size(4) float[] offset) {
        int location = offset_handle;
        if (location == -1) {
            location = offset_handle = getUniform("offset");
        }

        GLES20.glUniform4fv(location, 1, offset, 0);
    }

    private int u_delta_handle = -1;

    /**
     * Sets the uniform float delta in pixel space.
     */

    public void setUniformDelta(float u_deltaX, float u_deltaY) {

        int location = u_delta_handle;
        if (location == -1) {
            location = u_delta_handle = getUniform("u_delta");
        }

        GLES20.glUniform2f(location, u_deltaX, u_deltaY);
    }

    /**
     * Sets the uniform float delta in pixel space.
     *
     * @param u_delta A float value array of two values -> [x delta, y delta]
     */
    public void setUniformDelta(@Size(2) float[] u_delta) {
        int location = u_delta_handle;
        if (location == -1) {
            location = u_delta_handle = getUniform("u_delta");
        }

        GLES20.glUniform2fv(location, 1, u_delta, 0);
    }

    private int u_texSize_handle = -1;

    /**
     * Sets the uniform float texSize in pixel space.
     */

    public void setUniformTexSize(float u_texSizeX, float u_texSizeY) {

        int location = u_texSize_handle;
        if (location == -1) {
            location = u_texSize_handle = getUniform("u_texSize");
        }

        GLES20.glUniform2f(location, u_texSizeX, u_texSizeY);
    }

    /**
     * Sets the uniform float texSize in pixel space.
     *
     * @param u_texSize A float value array of two values -> [width of texture, height of texture]
     */
    public void setUniformTexSize(@Size(2) float[] u_texSize) {
        int location = u_texSize_handle;
        if (location == -1) {
            location = u_texSize_handle = getUniform("u_texSize");
        }

        GLES20.glUniform2fv(location, 1, u_texSize, 0);
    }

    private int u_image_handle = -1;
    private int lodRectu_image_handle = -1;
    private int texu_image_handle = -1;
    /**
     * Use to bind Texture for uniform "u_image"
     * With {@link #setUniformImage(GlVirtualMipMapTexture binder )} you create a virtual binding
     * to the mipmap texture.
     * @param u_image is a texture handle to the mipmap texture
     */
    public void setUniformImage(GlVirtualMipMapTexture u_image) {

        // Both sampler-related locations are resolved before binding, because bindTexture needs
        // the texture location.
        int lodRectlocation = lodRectu_image_handle;
        if (lodRectlocation == -1) {
            lodRectlocation = lodRectu_image_handle = getUniform("lodRectu_image");
        }

        int texlocation = texu_image_handle;
        if (texlocation == -1) {
            texlocation = texu_image_handle = getUniform("texu_image");
        }

        // The texture is always bound to unit 0; the other programs in this set that use u_image
        // expect the same.
        u_image.bindTexture(texlocation, GLES20.GL_TEXTURE0);

        int[] lodRectValues = u_image.getLodRectValues();

        // The count comes from the texture's LOD count, so the array must hold at least four ints
        // times that count.
        GLES20.glUniform4iv(lodRectlocation, u_image.getLodCount(), lodRectValues, 0);
    }

    /**
     * Every location field is cleared here, including the start and end positions; any new uniform
     * handle must be added too.
     */
    @Override
    public void onHandlesInvalid() {
        u_blurRadius_handle = -1;
        u_endPosition_handle = -1;
        u_startPosition_handle = -1;
        offset_handle = -1;
        u_delta_handle = -1;
        u_texSize_handle = -1;
        u_image_handle = -1;
        lodRectu_image_handle = -1;
        texu_image_handle = -1;
    }

    /**
     * The radius ramps up along the start-to-end line. The projection of the texel onto that line
     * is clamped to 0..1 and then smoothstepped. Both vectors' y is divided by the aspect ratio,
     * so distances are measured in equal units on both axes. Texels before the start get no blur;
     * texels past the end get the full u_blurRadius. Example: halfway along the line,
     * smoothstep(0.5) = 0.5, giving half the radius. If the start equals the end, dot(vector,
     * vector) is zero and the projection is undefined.
     */
    public GlProgramBase_LinearBlur() {
        super(new GlVertexShader("attribute highp vec4 a_position;\n" +
                "attribute highp vec4 a_texCoord;\n" +
                "uniform highp vec4 offset;\n" +
                "varying mediump vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
                "    v_texCoord = offsetCords.xy;\n" +
                "}"), new GlFragmentShader("precision highp float;\n" +
                "\n" +
                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
                "\n" +
                "uniform #RELATIVE vec2 u_startPosition;\n" +
                "uniform #RELATIVE vec2 u_endPosition;\n" +
                "\n" +
                "uniform vec2 u_delta;\n" +
                "uniform vec2 u_texSize;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "\n" +
                "const float blurSteps = 5.0;\n" +
                "const float EPSILON = 0.000001;\n" +
                "\n" +
                "void main() {\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float total = 0.0;\n" +
                "    float aspect = u_texSize.x / u_texSize.y;\n" +
                "\n" +
                "    vec2 vector = u_endPosition - u_startPosition;\n" +
                "    vector.y /= aspect;\n" +
                "\n" +
                "    vec2 vector2 = v_texCoord - u_startPosition;\n" +
                "    vector2.y /= aspect;\n" +
                "\n" +
                "    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
                "\n" +
                "    float percent;\n" +
                "    float weight;\n" +
                "    vec4 samplePix;\n" +
                "\n" +
                "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
                "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
                "        percent = t / blurSteps;\n" +
                "\n" +
                "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
                "\n" +
                "        weight = (1.0 - abs(percent));\n" +
                "        color += samplePix * weight;\n" +
                "        total += weight;\n" +
                "    }\n" +
                "\n" +
                "    color /= max(total, EPSILON);\n" +
                "\n" +
                "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                "}"));
    }

}
