package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

public abstract class GlProgramBase_GaussianBlur extends GlProgram {

    private int u_blurRadius_handle = -1;

    /**
     * Sets the uniform float blur radius in pixel.
     */

    public void setUniformBlurRadius(float u_blurRadius) {
        // Converts from pixels to the shader's absolute coordinate system before upload; see the
        // "#ABSOLUTE" marker on u_blurRadius.
        setUniformBlurRadiusRawData(convertAbsolute(u_blurRadius));
    }

    /**
     * Sets the uniform float blur radius in pixel.
     * Must be already scaled to the absolute coordinate system of the shader.
     */

    @SuppressWarnings("WeakerAccess")
    public void setUniformBlurRadiusRawData(float u_blurRadius) {
        // Uniform locations are looked up lazily and cached; -1 means not yet resolved, and
        // onHandlesInvalid resets it to -1.
        int location = u_blurRadius_handle;
        if (location == -1) {
            location = u_blurRadius_handle = getUniform("u_blurRadius");
        }

        GLES20.glUniform1f(location, u_blurRadius);
    }

    private int offset_handle = -1;

    /**
     * Set the offset to the given Texture, to put it in the right position / as the right dimension.
     * The stuff you draw on the render area gets then always drawn correct on the target display viewPort.
     */
    @Override
    public void setOffset(float offsetX, float offsetY, float offsetZ, float offsetW) {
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

        int lodRectlocation = lodRectu_image_handle;
        if (lodRectlocation == -1) {
            lodRectlocation = lodRectu_image_handle = getUniform("lodRectu_image");
        }

        int texlocation = texu_image_handle;
        if (texlocation == -1) {
            texlocation = texu_image_handle = getUniform("texu_image");
        }

        // Binds the mipmap texture to unit 0 through the "texu_image" sampler location.
        u_image.bindTexture(texlocation, GLES20.GL_TEXTURE0);

        int[] lodRectValues = u_image.getLodRectValues();

        // Uploads one ivec4 level rectangle per LOD, so lodRectValues must hold at least four ints
        // times the LOD count.
        GLES20.glUniform4iv(lodRectlocation, u_image.getLodCount(), lodRectValues, 0);
    }

    /**
     * Resets every cached location to -1 so each setter resolves it again against the new program
     * on next use.
     */
    @Override
    public void onHandlesInvalid() {
        u_blurRadius_handle = -1;
        offset_handle = -1;
        u_delta_handle = -1;
        u_texSize_handle = -1;
        u_image_handle = -1;
        lodRectu_image_handle = -1;
        texu_image_handle = -1;
    }

    public GlProgramBase_GaussianBlur() {
        // The vertex shader maps texture coordinates into the area left after the offset margins.
        // For example, offset (0.1, 0, 0.1, 0) maps x = 0.1 to 0 and x = 0.9 to 1.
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
                "\n" +
                "uniform #ABSOLUTE float u_blurRadius;\n" +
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
                "\n" +
                "    float radius = u_blurRadius;\n" +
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
