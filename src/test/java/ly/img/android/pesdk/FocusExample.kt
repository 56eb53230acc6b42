/*
 * Links a StateHandler's FocusSettings and EditorShowState to a striped bitmap shown at an offset
 * inside a larger picture, then creates the focus layer and the focus operation from that same
 * handler. For each focus setting, the local helper idles the main looper so queued setting events
 * reach the layer. It then paints the background, the image and the layer into a PNG, and renders
 * the operation on a texture of the same bitmap. The settings change between the two calls, so the
 * second picture shows the mirrored focus.
 */
package ly.img.android.pesdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * An example, not a test: the host editor's part. It shows the focus layer over a generated image
 * and runs the focus operation on it, for a RADIAL and then a MIRRORED focus.
 * Run it with `mvn -B test -Dtest=FocusExample`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusExample {
    private val handler = StateHandler()
    private val settings = handler.getStateModel(FocusSettings::class.java)
    /**
     * Eight 50 px stripes fill the 400 px width, their hue stepping by 45 degrees from 0 to 315.
     */
    private val image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
        val paint = Paint()
        for (stripe in 0 until 8) {
            paint.color = Color.HSVToColor(floatArrayOf(stripe * 45f, 0.6f, 0.8f))
            Canvas(this).drawRect(stripe * 50f, 0f, stripe * 50f + 50f, 300f, paint)
        }
    }
    /**
     * The image keeps its own 400x300 size and sits 50 px in from each edge of the 500x400
     * picture.
     */
    private val imageInView = RectF(50f, 50f, 450f, 350f)

    @Test
    fun run() {
        settings.focusMode = FocusSettings.MODE.RADIAL
        // Radii are fractions of the image height, so here they are 45 and 105 px around image
        // point (160, 150), which is (210, 200) in the picture.
        settings.setFocusPosition(0.4, 0.5, 0f, 0.15, 0.35)
        settings.intensity = 0.7f
        handler.getStateModel(EditorShowState::class.java).apply {
            setImageSize(image.width, image.height)
            setImageRect(imageInView)
        }
        val layer = settings.createLayer()
        val texture = GlImageTexture().apply { setBitmap(image) }
        val operation = RoxFocusOperation(handler)

        fun showAndRender(file: String) {
            println("Focus ${settings.focusMode} at (${settings.focusX}, ${settings.focusY}), angle ${settings.focusAngle}, " +
                "radii ${settings.focusInnerRadius}..${settings.focusOuterRadius}, intensity ${settings.intensity}")
            // Setting changes reach the layer through posted messages, so the looper is idled
            // before the layer draws.
            shadowOf(Looper.getMainLooper()).idle()
            val picture = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888)
            Canvas(picture).apply {
                drawColor(Color.DKGRAY)
                drawBitmap(image, null, imageInView, null)
                layer.draw(this)
            }
            File(file).outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val result = operation.render(texture)
            println("Rendered a ${result.width}x${result.height} result on Robolectric's GL stand-in, which draws nothing")
            println("Wrote the layer over the image to $file")
        }

        showAndRender("target/focus-example.png")
        settings.focusMode = FocusSettings.MODE.MIRRORED
        settings.setFocusPosition(0.5, 0.5, 30f, 0.1, 0.25)
        showAndRender("target/focus-example-mirrored.png")
    }
}
