/*
 * Blurs an image along one direction on the GPU. The annotation carries the vertex and fragment
 * shader source, and the class extends the base type named in its create field. The vertex shader
 * maps texture coordinates through the offset margins. The fragment shader then averages eleven
 * tent-weighted samples spaced along u_delta across u_blurRadius pixels.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * Vertex step: with offset (0.1, 0.1, 0.1, 0.1), a coordinate of 0.1 maps to 0 and 0.9 maps to 0.8
 * / 0.8 = 1. Fragment step: the weights run 0, 0.2, 0.4, 0.6, 0.8, 1 and back down, summing to 5.
 * A radius of 40 gives lod log2(8) = 3.
 */
@GlProgramCreate(
    create = "GlProgramBase_GaussianBlur",

    vertexShaderCode = """
        attribute highp vec4 a_position;
        attribute highp vec4 a_texCoord;
        uniform highp vec4 offset;
        varying mediump vec2 v_texCoord;
        
        void main() {
            gl_Position = a_position;
            vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);
            v_texCoord = offsetCords.xy;
        }
    """,

    fragmentShaderCode = """
        precision highp float;
        
        uniform virtualMipMap2D u_image;// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.
        
        uniform #ABSOLUTE float u_blurRadius;
        
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
        
            float radius = u_blurRadius;
        
            float percent;
            float weight;
            vec4 samplePix;
        
            float lod = max(log2(radius / blurSteps), 0.0);
            for (float t = -blurSteps; t <= blurSteps; t++) {
                percent = t / blurSteps;
        
                samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);
        
                weight = (1.0 - abs(percent));
                color += samplePix * weight;
                total += weight;
            }
        
            color /= max(total, EPSILON);
        
            gl_FragColor = clamp(color, 0.0, 1.0);
        }
    """
)
@WorkerThread
class GlProgramGaussianBlur : GlProgramBase_GaussianBlur()
