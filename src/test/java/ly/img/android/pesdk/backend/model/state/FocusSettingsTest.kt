/*
 * Gets FocusSettings from a StateHandler and checks, through hasInitCall and through FocusUILayer,
 * which events its setters raise and when a layer sees them. It also round-trips the values
 * through a Parcel and through a clone, and checks that reset() leaves them in place. Values are
 * compared as formatted strings, so float and double fields such as 45f and 45.0 compare as equal.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Looper
import android.os.Parcel
import ly.img.android.pesdk.backend.layer.FocusUILayer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FocusSettingsTest {
    private val handler = StateHandler()
    private val settings = handler.getStateModel(FocusSettings::class.java)
    private val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))

    /**
     * Numbers become six-decimal strings, so a double 1.5 and a float 1.5f both give "1.500000";
     * the mode passes through unchanged.
     */
    private fun rounded(vararg values: Any) = values.map { if (it is Number) "%.6f".format(it.toDouble()) else it }

    private fun FocusSettings.values() =
        rounded(focusMode, focusX, focusY, focusAngle, focusInnerRadius, focusOuterRadius, intensity)

    @Test
    fun settingValuesStoresThemReadsRadiiClampedAndDispatchesTheirEvents() {
        settings.focusMode = FocusSettings.MODE.RADIAL
        settings.intensity = 1f
        assertTrue(handler.hasInitCall(FocusSettings.Event.MODE))
        assertTrue(handler.hasInitCall(FocusSettings.Event.INTENSITY))
        assertFalse(handler.hasInitCall(FocusSettings.Event.POSITION))

        // The inner radius 2.0 reads back as 1.5, and the outer radius 0.1 reads back as 1.55,
        // which is 0.05 above that inner value.
        settings.setFocusPosition(0.2, 0.3, 45f, 2.0, 0.1)
        assertTrue(handler.hasInitCall(FocusSettings.Event.POSITION))
        assertTrue(handler.hasInitCall(FocusSettings.Event.GRADIENT_RADIUS))
        assertEquals(rounded(FocusSettings.MODE.RADIAL, 0.2, 0.3, 45f, 1.5, 1.55, 1f), settings.values())

        // Read back, the inner radius is raised to 0.01 and the outer radius is lowered to 2.5.
        settings.focusInnerRadius = 0.001
        settings.focusOuterRadius = 3.0
        assertEquals(0.01, settings.focusInnerRadius, 1e-9)
        assertEquals(2.5, settings.focusOuterRadius, 1e-9)
        assertEquals(settings, handler.getStateModel(FocusSettings::class.java))
    }

    @Test
    fun eventsReachTheLayerOnTheMainThreadAndANewLayerReplaysThem() {
        val layer = FocusUILayer(handler)
        layer.draw(canvas)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("no replay before any event", layer.needsRedraw)

        settings.focusMode = FocusSettings.MODE.RADIAL
        // The MODE event is posted to the main looper, so the layer sees it only after idle().
        assertFalse(layer.needsRedraw)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(layer.needsRedraw)

        layer.draw(canvas)
        handler.getStateModel(EditorShowState::class.java).setImageRect(RectF(0f, 0f, 10f, 10f))
        assertTrue("TRANSFORMATION arrives at once", layer.needsRedraw)

        val lateLayer = FocusUILayer(handler)
        lateLayer.draw(canvas)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("MODE is replayed", lateLayer.needsRedraw)
    }

    @Test
    fun parcelRestoresTheValuesAndACloneChangesApart() {
        settings.focusMode = FocusSettings.MODE.MIRRORED
        settings.intensity = 0.8f
        settings.setFocusPosition(0.1, 0.9, 30f, 0.3, 0.7)
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        // The parcel is rewound to its start before the creator reads it back.
        parcel.setDataPosition(0)
        assertEquals(settings.values(), FocusSettings.CREATOR.createFromParcel(parcel).values())
        parcel.recycle()

        val clone = settings.clone() as FocusSettings
        assertEquals(settings.values(), clone.values())
        // Changing the clone must leave the original's values, checked below, as they were.
        clone.setFocusPosition(0.5, 0.5, 0f, 0.2, 0.4)
        clone.intensity = 0.1f
        assertNotEquals(settings.values(), clone.values())
        assertEquals(rounded(FocusSettings.MODE.MIRRORED, 0.1, 0.9, 30f, 0.3, 0.7, 0.8f), settings.values())
    }

    @Test
    fun resetIsRefusedByTheLicenceAndChangesNothing() {
        settings.focusMode = FocusSettings.MODE.LINEAR
        settings.setFocusPosition(0.1, 0.2, 90f, 0.3, 0.6)
        val before = settings.values()
        settings.reset()
        assertEquals(before, settings.values())
    }
}
