/*
 * Locations are indices into one shared name list, which glGetUniformLocation hands out. Each
 * later glUniform call is then recorded under its uniform's name, and the last value written wins.
 * All state is static and outlives a single test, so a test calls reset() before it starts
 * counting.
 */
package ly.img.android.opengl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's GLES20 shadow, also recording the shader sources, the uniforms by name and the
 * draw calls that the code under test makes, from the last reset() on.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static final List<String> shaderSources = new ArrayList<>();
    public static final Map<String, List<Float>> uniforms = new HashMap<>();
    public static int drawCount;
    /**
     * A name's index in this list is its location; names are not kept apart by program, so two
     * programs asking for the same name share one location.
     */
    private static final List<String> uniformNames = new ArrayList<>();

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.add(source);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!uniformNames.contains(name)) uniformNames.add(name);
        return uniformNames.indexOf(name);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        uniforms.put(uniformNames.get(location), List.of(x));
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        uniforms.put(uniformNames.get(location), List.of(x, y));
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        // Only the first pair from offset is recorded, whatever count is.
        glUniform2f(location, v[offset], v[offset + 1]);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Counts calls, not vertices.
        drawCount++;
    }

    public static void reset() {
        shaderSources.clear();
        uniforms.clear();
        uniformNames.clear();
        drawCount = 0;
    }
}
