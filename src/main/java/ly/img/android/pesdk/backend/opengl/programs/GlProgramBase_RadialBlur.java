/*
 * Renders one blur pass whose strength grows with distance from a centre point, so the image stays
 * sharp in a round area and blurs outward. The constructor gives GlProgram a vertex shader, which
 * remaps texture coordinates, and a fragment shader, which does the weighted sampling. Each setter
 * caches its uniform location in a field on first use; onHandlesInvalid clears these caches.
 * #ABSOLUTE and #RELATIVE values are converted before their RawData variant uploads them.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

/**
 * A GlProgram for radial blur
 */
abstract public class GlProgramBase_RadialBlur extends GlProgram {
    /**
     * The vertex shader maps a_texCoord into 0..1 after removing offset.xy at the low edge and
     * offset.zw at the high edge. For example, offset (0.1, 0.1, 0.1, 0.1) sends 0.1 to 0 and 0.9
     * to 1.
     */
    public GlProgramBase_RadialBlur() {
        // The fragment shader divides diff.y, u_size and u_gradientSize by aspect = u_texSize.x /
        // u_texSize.y. On a 2000×1000 texture a point 0.2 below the centre gets diff.y 0.1, and
        // u_size 0.3 becomes 0.15. The radius is 0 inside size and rises by smoothstep over
        // gradientSize up to u_blurRadius. Eleven tent-weighted taps along u_delta, weighing 5 in
        // total, sample at mip level max(log2(radius / 5), 0).
        super(
                new GlVertexShader("attribute highp vec4 a_position;\n"
                        + "attribute highp vec4 a_texCoord;\n"
                        + "uniform highp vec4 offset;\n"
                        + "varying mediump vec2 v_texCoord;\n\n"
                        + "void main() {\n"
                        + "    gl_Position = a_position;\n"
                        + "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n"
                        + "    v_texCoord = offsetCords.xy;\n"
                        + "}"),
                new GlFragmentShader("precision highp float;\n\n"
                        + "virtualMipMap2D#u_image#"
                            + "// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n"
                        + "uniform #ABSOLUTE float u_blurRadius;\n"
                        + "uniform #RELATIVE float u_gradientSize;\n"
                        + "uniform #RELATIVE float u_size;\n\n"

                        + "uniform #RELATIVE vec2 u_startPosition;\n"
                        + "uniform vec2 u_delta;\n"
                        + "uniform vec2 u_texSize;\n\n"

                        + "varying vec2 v_texCoord;\n\n"

                        + "const float blurSteps = 5.0;\n"
                        + "const float EPSILON = 0.000001;\n\n"

                        + "void main() {\n"
                        + "    vec4 color = vec4(0.0);\n"
                        + "    float total = 0.0;\n"
                        + "    float aspect = u_texSize.x / u_texSize.y;\n\n"

                        + "    vec2 diff = v_texCoord - u_startPosition;\n"
                        + "    diff.y /= aspect;\n\n"

                        + "    // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.\n"
                        + "    float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);\n\n"

                        + "    float gradientSize = u_gradientSize / aspect;\n"
                        + "    float size = u_size / aspect;\n"
                        + "    float radius = u_blurRadius * smoothstep(\n"
                        + "        0.0,\n"
                        + "        1.0,\n"
                        + "        (abs(pointDistance) - size) / gradientSize\n"
                        + "    );\n\n"

                        + "    float percent;\n"
                        + "    float weight;\n"
                        + "    vec4 samplePix;\n\n"

                        + "    float lod = max(log2(radius / blurSteps), 0.0);\n"
                        + "    for (float t = -blurSteps; t <= blurSteps; t++) {\n"
                        + "        percent = t / blurSteps;\n\n"

                        + "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n\n"

                        + "        weight = (1.0 - abs(percent));\n"
                        + "        color += samplePix * weight;\n"
                        + "        total += weight;\n"
                        + "    }\n\n"

                        + "    color /= max(total, EPSILON);\n\n"

                        + "    gl_FragColor = clamp(color, 0.0, 1.0);\n"
                        + "}"));
    }

    /**
     * Cached location of u_blurRadius. -1 means it still has to be queried.
     */
    private int u_blurRadius_handle = -1;

    /**
     * Matches #ABSOLUTE, so the value goes through convertAbsolute. The shader divides it by
     * u_texSize when spacing the taps.
     */
    public void setUniformBlurRadius(float blurRadius) {
        setUniformBlurRadiusRawData(convertAbsolute(blurRadius));
    }

    /**
     * Uploads the value as given into the program currently in use, so bind this program first.
     */
    public void setUniformBlurRadiusRawData(float blurRadius) {
        if (u_blurRadius_handle == -1) u_blurRadius_handle = getUniform("u_blurRadius");
        GLES20.glUniform1f(u_blurRadius_handle, blurRadius);
    }


    private int u_gradientSize_handle = -1;

    /**
     * Matches #RELATIVE. The shader divides by the uploaded value after scaling it by aspect, so
     * it should be nonzero.
     */
    public void setUniformGradientSize(float gradientSize) {
        setUniformGradientSizeRawData(convertRelative(gradientSize));
    }

    public void setUniformGradientSizeRawData(float gradientSize) {
        if (u_gradientSize_handle == -1) u_gradientSize_handle = getUniform("u_gradientSize");
        GLES20.glUniform1f(u_gradientSize_handle, gradientSize);
    }


    private int u_size_handle = -1;

    /**
     * Radius of the sharp area. After the aspect division, fragments no farther than this from the
     * centre get no blur.
     */
    public void setUniformSize(float size) {
        setUniformSizeRawData(convertRelative(size));
    }

    public void setUniformSizeRawData(float size) {
        if (u_size_handle == -1) u_size_handle = getUniform("u_size");
        GLES20.glUniform1f(u_size_handle, size);
    }


    private int u_startPosition_handle = -1;

    /**
     * Centre from which each fragment's distance is measured, converted with convertRelative.
     */
    public void setUniformStartPosition(float startPositionX, float startPositionY) {
        setUniformStartPositionRawData(convertRelative(startPositionX, startPositionY));
    }

    public void setUniformStartPositionRawData(float startPositionX, float startPositionY) {
        if (u_startPosition_handle == -1) u_startPosition_handle = getUniform("u_startPosition");
        GLES20.glUniform2f(u_startPosition_handle, startPositionX, startPositionY);
    }

    /**
     * Count 1 reads two floats from index 0, with no conversion.
     */
    public void setUniformStartPositionRawData(@Size(2) float[] startPosition) {
        if (u_startPosition_handle == -1) u_startPosition_handle = getUniform("u_startPosition");
        GLES20.glUniform2fv(u_startPosition_handle, 1, startPosition, 0);
    }


    private int offset_handle = -1;

    /**
     * Sets the vertex shader's edge trim with no conversion.
     */
    public void setOffset(float offsetX, float offsetY, float offsetZ, float offsetW) {
        if (offset_handle == -1) offset_handle = getUniform("offset");
        GLES20.glUniform4f(offset_handle, offsetX, offsetY, offsetZ, offsetW);
    }

    public void setOffset(@Size(4) float[] offset) {
        if (offset_handle == -1) offset_handle = getUniform("offset");
        GLES20.glUniform4fv(offset_handle, 1, offset, 0);
    }


    private int u_delta_handle = -1;

    /**
     * Direction of this pass. A tap is offset by u_delta × percent × radius / u_texSize; for
     * example, radius 20, width 1000 and delta (1,0) give x ± 0.02.
     */
    public void setUniformDelta(float deltaX, float deltaY) {
        if (u_delta_handle == -1) u_delta_handle = getUniform("u_delta");
        GLES20.glUniform2f(u_delta_handle, deltaX, deltaY);
    }

    public void setUniformDelta(@Size(2) float[] delta) {
        if (u_delta_handle == -1) u_delta_handle = getUniform("u_delta");
        GLES20.glUniform2fv(u_delta_handle, 1, delta, 0);
    }


    private int u_texSize_handle = -1;

    /**
     * Also sets aspect in the fragment shader, so both components must be nonzero.
     */
    public void setUniformTexSize(float texSizeX, float texSizeY) {
        if (u_texSize_handle == -1) u_texSize_handle = getUniform("u_texSize");
        GLES20.glUniform2f(u_texSize_handle, texSizeX, texSizeY);
    }

    public void setUniformTexSize(@Size(2) float[] texSize) {
        if (u_texSize_handle == -1) u_texSize_handle = getUniform("u_texSize");
        GLES20.glUniform2fv(u_texSize_handle, 1, texSize, 0);
    }


    private int u_image_handle = -1;
    /**
     * Locations of lodRectu_image and texu_image, which setUniformImage fills for the shader's
     * u_image.
     */
    private int lodRectu_image_handle = -1;
    private int texu_image_handle = -1;

    public void setUniformImage(GlVirtualMipMapTexture texture2D) {
        if (lodRectu_image_handle == -1) lodRectu_image_handle = getUniform("lodRectu_image");
        if (texu_image_handle == -1) texu_image_handle = getUniform("texu_image");
        // Binds the texture to GL_TEXTURE0 through the texu_image location.
        texture2D.bindTexture(texu_image_handle, GLES20.GL_TEXTURE0);

        int[] textureLODRects = texture2D.getLodRectValues();
        // Uploads getLodCount() ivec4 rectangles, which needs at least 4 × getLodCount() ints in
        // the array.
        GLES20.glUniform4iv(lodRectu_image_handle, texture2D.getLodCount(), textureLODRects, 0);
    }

    /**
     * Resets every cached location so the next setter call queries it again. A new handle field
     * needs a line here.
     */
    @Override
    public void onHandlesInvalid() {
        u_blurRadius_handle = -1;
        u_gradientSize_handle = -1;
        u_size_handle = -1;
        u_startPosition_handle = -1;
        offset_handle = -1;
        u_delta_handle = -1;
        u_texSize_handle = -1;

        u_image_handle = -1;
        lodRectu_image_handle = -1;
        texu_image_handle = -1;
    }
}
