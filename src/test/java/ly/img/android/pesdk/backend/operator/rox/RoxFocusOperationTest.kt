/*
 * Drives RoxFocusOperation from a StateHandler's FocusSettings on a 200x100 frame-buffer texture,
 * and reads the GL calls back from RecordingGLES20. Initialisers run in order, so the recording is
 * reset before any texture or operation is built for this test instance. The image is then set to
 * 400x200, twice the source size. The tests check that a render is reused until a focus event
 * arrives, that the source passes through when no focus is set, and which uniforms one mode sends.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.RecordingGLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingGLES20::class])
class RoxFocusOperationTest {
    init {
        RecordingGLES20.reset()
    }

    private val handler = StateHandler()
    private val settings = handler.getStateModel(FocusSettings::class.java)
    private val source = GlFrameBufferTexture().apply { changeSize(200, 100) }
    private val operation = RoxFocusOperation(handler)

    init {
        handler.getStateModel(EditorShowState::class.java).setImageSize(400, 200)
    }

    @Test
    fun aFocusEventMakesTheNextRenderDrawAnewAndAnUnchangedOneReturnsTheLastResult() {
        settings.focusMode = FocusSettings.MODE.GAUSSIAN
        val result = operation.render(source)
        val draws = RecordingGLES20.drawCount
        assertTrue(draws > 0)
        // A second render with no event in between returns the same result object and draws
        // nothing.
        assertSame(result, operation.render(source))
        assertEquals(draws, RecordingGLES20.drawCount)

        // Any focus event, here one for intensity, makes the next render draw again.
        settings.intensity = 0.9f
        operation.render(source)
        assertTrue(RecordingGLES20.drawCount > draws)
    }

    @Test
    fun noFocusReturnsTheSourceUndrawn() {
        // The fresh settings here, with no mode set, give back the source itself.
        assertSame(source, operation.render(source))
        assertEquals(0, RecordingGLES20.drawCount)
    }

    @Test
    fun aFocusModeRendersThroughItsProgramWithUniformsFromTheSettings() {
        settings.focusMode = FocusSettings.MODE.MIRRORED
        settings.intensity = 0.5f
        settings.setFocusPosition(0.25, 0.5, 0f, 0.1, 0.3)
        operation.render(source)
        val uniforms = RecordingGLES20.uniforms
        assertEquals(listOf(0.25f, 0.5f), uniforms["u_startPosition"])
        assertEquals(listOf(0.4f, 0.5f), uniforms["u_endPosition"])
        assertEquals(0.1f, uniforms["u_size"]!![0], 1e-6f)
        // The gradient size is the gap between the two radii, 0.3 minus 0.1.
        assertEquals(0.2f, uniforms["u_gradientSize"]!![0], 1e-6f)
        // A twentieth of the image height at half intensity, in pixels of the half-size source.
        assertEquals(listOf(2.5f), uniforms["u_blurRadius"])
        // The texture size sent is the source texture's 200x100, not the image's 400x200.
        assertEquals(listOf(200f, 100f), uniforms["u_texSize"])
        assertEquals(listOf(0f, 1f), uniforms["u_delta"])
    }
}
