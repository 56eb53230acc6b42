/*
 * Renders one blur pass whose strength grows with distance from a line through a start and an end
 * point, the same on both sides of the line. The constructor hands GlProgram a vertex and a
 * fragment shader. The setters then upload uniforms. Each setter looks up its uniform location on
 * first use and caches it in a field; onHandlesInvalid clears every cache. Setters for #ABSOLUTE
 * or #RELATIVE shader uniforms convert the value first, then hand it to their RawData variant,
 * which uploads it.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

/**
 * A GlProgram for mirrored blur
 */
abstract public class GlProgramBase_MirroredBlur extends GlProgram {
    /**
     * The vertex shader remaps a_texCoord so that offset.xy is cut from the low edge and offset.zw
     * from the high edge. For example, offset (0.1, 0.1, 0.1, 0.1) maps 0.1 to 0 and 0.9 to 0.8 /
     * 0.8 = 1.
     */
    public GlProgramBase_MirroredBlur() {
        // The fragment shader takes a unit normal to the start–end line. abs(dot(v_texCoord -
        // u_startPosition, normal)) is then the distance to the line on either side. The radius is
        // 0 within u_size, rises by smoothstep across u_gradientSize, and reaches u_blurRadius
        // beyond that. Eleven taps along u_delta use weights 1 - |t/5|, which sum to 5. The end
        // taps weigh 0. For example, radius 40 on a 1000-wide texture with delta (1,0) samples x ±
        // 0.04 at mip level log2(40 / 5) = 3.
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
                        + "uniform #RELATIVE vec2 u_endPosition;\n"
                        + "uniform vec2 u_delta;\n"
                        + "uniform vec2 u_texSize;\n\n"

                        + "varying vec2 v_texCoord;\n\n"

                        + "const float blurSteps = 5.0;\n"
                        + "const float EPSILON = 0.000001;\n\n"

                        + "void main() {\n"
                        + "    vec4 color = vec4(0.0);\n"
                        + "    float total = 0.0;\n"
                        + "    vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));\n\n"

                        + "    float radius = u_blurRadius * smoothstep(\n"
                        + "    0.0,\n"
                        + "    1.0,\n"
                        + "    (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize\n"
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
     * Cached location of u_blurRadius. -1 means it was not looked up yet or was reset by
     * onHandlesInvalid.
     */
    private int u_blurRadius_handle = -1;

    /**
     * Matches the #ABSOLUTE marker in the shader, so the value goes through convertAbsolute. The
     * shader divides it by u_texSize to space the taps and uses radius / 5 for the mip level.
     */
    public void setUniformBlurRadius(float blurRadius) {
        setUniformBlurRadiusRawData(convertAbsolute(blurRadius));
    }

    /**
     * Uploads the value as given. Like every glUniform call, it writes to the program currently in
     * use, so this program must be bound first.
     */
    public void setUniformBlurRadiusRawData(float blurRadius) {
        if (u_blurRadius_handle == -1) u_blurRadius_handle = getUniform("u_blurRadius");
        GLES20.glUniform1f(u_blurRadius_handle, blurRadius);
    }


    private int u_gradientSize_handle = -1;

    /**
     * Matches #RELATIVE, so the value goes through convertRelative. It sets the width of the band
     * where the blur ramps up. It should be nonzero, as the shader divides by it.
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
     * Half-width of the sharp band: fragments whose distance to the line is at most this value get
     * radius 0.
     */
    public void setUniformSize(float size) {
        setUniformSizeRawData(convertRelative(size));
    }

    public void setUniformSizeRawData(float size) {
        if (u_size_handle == -1) u_size_handle = getUniform("u_size");
        GLES20.glUniform1f(u_size_handle, size);
    }


    private int u_endPosition_handle = -1;

    /**
     * Together with the start point this fixes only the line's direction. The two points must
     * differ, or the normal is the normalized zero vector.
     */
    public void setUniformEndPosition(float endPositionX, float endPositionY) {
        setUniformEndPositionRawData(convertRelative(endPositionX, endPositionY));
    }

    public void setUniformEndPositionRawData(float endPositionX, float endPositionY) {
        if (u_endPosition_handle == -1) u_endPosition_handle = getUniform("u_endPosition");
        GLES20.glUniform2f(u_endPosition_handle, endPositionX, endPositionY);
    }

    /**
     * The array overloads skip convertRelative. Count 1 makes GL read two floats from index 0.
     */
    public void setUniformEndPositionRawData(@Size(2) float[] endPosition) {
        if (u_endPosition_handle == -1) u_endPosition_handle = getUniform("u_endPosition");
        GLES20.glUniform2fv(u_endPosition_handle, 1, endPosition, 0);
    }


    private int u_startPosition_handle = -1;

    /**
     * The line passes through this point, and distances are measured from it along the normal.
     */
    public void setUniformStartPosition(float startPositionX, float startPositionY) {
        setUniformStartPositionRawData(convertRelative(startPositionX, startPositionY));
    }

    public void setUniformStartPositionRawData(float startPositionX, float startPositionY) {
        if (u_startPosition_handle == -1) u_startPosition_handle = getUniform("u_startPosition");
        GLES20.glUniform2f(u_startPosition_handle, startPositionX, startPositionY);
    }

    public void setUniformStartPositionRawData(@Size(2) float[] startPosition) {
        if (u_startPosition_handle == -1) u_startPosition_handle = getUniform("u_startPosition");
        GLES20.glUniform2fv(u_startPosition_handle, 1, startPosition, 0);
    }


    private int offset_handle = -1;

    /**
     * Fills the vertex shader's offset uniform with no conversion. xy trims the low edge and zw
     * the high edge.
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
     * Direction of this pass. Each tap moves v_texCoord by u_delta × percent × radius / u_texSize,
     * so (1,0) blurs along x and (0,1) along y.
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
     * Size that turns the pixel radius into texture-coordinate steps.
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
     * virtual mip-map u_image.
     */
    private int lodRectu_image_handle = -1;
    private int texu_image_handle = -1;

    public void setUniformImage(GlVirtualMipMapTexture texture2D) {
        if (lodRectu_image_handle == -1) lodRectu_image_handle = getUniform("lodRectu_image");
        if (texu_image_handle == -1) texu_image_handle = getUniform("texu_image");
        // Binds the texture to unit GL_TEXTURE0 through the texu_image location.
        texture2D.bindTexture(texu_image_handle, GLES20.GL_TEXTURE0);

        int[] textureLODRects = texture2D.getLodRectValues();
        // Uploads getLodCount() ivec4 rectangles. glUniform4iv reads four ints each, so the array
        // needs at least 4 × getLodCount() values.
        GLES20.glUniform4iv(lodRectu_image_handle, texture2D.getLodCount(), textureLODRects, 0);
    }

    /**
     * After this reset each setter calls getUniform again on its next use. Any new handle field
     * must also be reset here.
     */
    @Override
    public void onHandlesInvalid() {
        u_blurRadius_handle = -1;
        u_gradientSize_handle = -1;
        u_size_handle = -1;
        u_endPosition_handle = -1;
        u_startPosition_handle = -1;
        offset_handle = -1;
        u_delta_handle = -1;
        u_texSize_handle = -1;

        u_image_handle = -1;
        lodRectu_image_handle = -1;
        texu_image_handle = -1;
    }
}
