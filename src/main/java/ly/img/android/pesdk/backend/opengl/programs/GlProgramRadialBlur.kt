/*
 * Blurs an image along one direction everywhere except a sharp disc around u_startPosition. It
 * shares the offset-mapping vertex shader and eleven-tap tent sampling with the other blur
 * programs. The fragment shader divides the y offset, u_size and u_gradientSize by the
 * width-to-height aspect and computes the distance by hand with sqrt. It then scales u_blurRadius
 * by a smoothstep ramp running outward from the disc edge.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * Example with a 2000 by 1000 texture, so aspect 2: u_size 0.2 becomes 0.1 and u_gradientSize 0.4
 * becomes 0.2. A pixel 0.3 to the right of the center has distance 0.3, giving (0.3 − 0.1) / 0.2 =
 * 1 and the full radius. A pixel 0.1 away gives 0 and stays unblurred.
 */
@GlProgramCreate(
    create = "GlProgramBase_RadialBlur",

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
        uniform #RELATIVE float u_gradientSize;
        uniform #RELATIVE float u_size;
        
        uniform #RELATIVE vec2 u_startPosition;
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
            float aspect = u_texSize.x / u_texSize.y;
        
            vec2 diff = v_texCoord - u_startPosition;
            diff.y /= aspect;
        
            // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.
            float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);
        
            float gradientSize = u_gradientSize / aspect;
            float size = u_size / aspect;
            float radius = u_blurRadius * smoothstep(
                0.0,
                1.0,
                (abs(pointDistance) - size) / gradientSize
            );
        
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
class GlProgramRadialBlur : GlProgramBase_RadialBlur()
