/*
 * Draws a focus layer into a 300x100 bitmap, first idling the main looper so setting changes have
 * reached it. It then checks pixels on the row y = 50, which runs through the focus point. The
 * image rect starts at the origin and is 200x100, so focus fractions map straight to pixels.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusUILayerTest {
    private val handler = StateHandler()
    private val settings = handler.getStateModel(FocusSettings::class.java).apply {
        focusMode = FocusSettings.MODE.RADIAL
        setFocusPosition(0.5, 0.5, 0f, 0.2, 0.4)
    }
    private val showState = handler.getStateModel(EditorShowState::class.java).apply {
        setImageRect(RectF(0f, 0f, 200f, 100f))
    }
    /**
     * Property initialisers run in order, so the layer is made after the focus has been set.
     */
    private val layer = settings.createLayer()

    private fun drawn(): Bitmap {
        shadowOf(Looper.getMainLooper()).idle()
        return Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }
    }

    /** The colours drawn along the row through the focus point, by x. */
    private fun Bitmap.rowColours() = (0 until width).map { getPixel(it, 50) }.withIndex().filter { it.value != 0 }

    @Test
    fun radialFocusDrawsItsRingsAroundTheFocusPointAndFollowsIt() {
        // Inner radius 0.2 and outer 0.4 of the image's 100 px height, around (100, 50).
        val rings = drawn()
        assertEquals(Color.WHITE, rings.getPixel(120, 50))
        assertEquals(Color.WHITE, rings.getPixel(80, 50))
        assertEquals(Color.CYAN, rings.getPixel(140, 50))
        assertEquals(Color.CYAN, rings.getPixel(60, 50))
        assertEquals(0, rings.getPixel(100, 50))

        // An x of 0.25 of the 200 px image puts the centre at 50, the inner ring at 70 and the
        // outer ring at 10 and 90, so x 120 lies past both.
        settings.setFocusPosition(0.25, 0.5, 0f, 0.2, 0.4)
        val moved = drawn()
        assertEquals(Color.WHITE, moved.getPixel(70, 50))
        assertEquals(Color.CYAN, moved.getPixel(10, 50))
        assertEquals(0, moved.getPixel(120, 50))
    }

    @Test
    fun noFocusDrawsNothing() {
        settings.focusMode = FocusSettings.MODE.NO_FOCUS
        val empty = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
        assertTrue(drawn().sameAs(empty))
    }

    @Test
    fun aTransformationMovesWhatIsDrawn() {
        val before = drawn().rowColours().map { it.index }
        // Moving the image rect 100 px right shifts every coloured pixel by 100; the 300 px wide
        // bitmap keeps the shifted outer ring, at 240, inside it.
        showState.setImageRect(RectF(100f, 0f, 300f, 100f))
        assertEquals(before.map { it + 100 }, drawn().rowColours().map { it.index })
    }
}
