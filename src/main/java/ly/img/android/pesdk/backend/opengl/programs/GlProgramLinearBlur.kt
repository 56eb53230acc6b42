/*
 * Blurs an image along one direction with a strength that ramps between two points. It uses the
 * same offset-mapping vertex shader and eleven-tap tent sampling as the Gaussian program. The
 * fragment shader projects each pixel onto the line from u_startPosition to u_endPosition, with y
 * divided by the width-to-height aspect. It then scales u_blurRadius by the smoothstep of that
 * projection, clamped to 0..1.
 */
package ly.img.android.pesdk.backend.opengl.programs

import androidx.annotation.WorkerThread
import ly.img.android.pesdk.annotations.gl.GlProgramCreate

/**
 * A pixel at u_startPosition or behind it projects to 0 and stays unblurred, because a zero radius
 * puts every sample on the pixel itself with lod 0. A pixel halfway projects to 0.5, and
 * smoothstep gives 0.5, so it gets half the radius. At or past u_endPosition the full radius
 * applies.
 */
@GlProgramCreate(
    create = "GlProgramBase_LinearBlur",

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
        
        uniform #RELATIVE vec2 u_startPosition;
        uniform #RELATIVE vec2 u_endPosition;
        
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
            float aspect = u_texSize.x / u_texSize.y;
        
            vec2 vector = u_endPosition - u_startPosition;
            vector.y /= aspect;
        
            vec2 vector2 = v_texCoord - u_startPosition;
            vector2.y /= aspect;
        
            float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;
        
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
class GlProgramLinearBlur : GlProgramBase_LinearBlur()
