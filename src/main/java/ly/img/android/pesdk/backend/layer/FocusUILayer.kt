package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * The focus tool's overlay: white where the image stops being sharp, cyan where the blur is full.
 * Its geometry is that of the blur programs, in fractions of the image (the radii of its height),
 * drawn through where the view shows the image.
 */
class FocusUILayer(stateHandler: StateHandler) : LayerI {
    /**
     * The live model; drawing reads only clones of it.
     */
    private val settings = stateHandler.getStateModel(FocusSettings::class.java)
    /**
     * Drawing uses this snapshot, which is renewed only by the focus events below.
     */
    private var focus = settings.clone() as FocusSettings
    private val imageRect = RectF()

    /**
     * True at the start, so the first frame is drawn.
     */
    override var needsRedraw = true
        private set

    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.WHITE
    }
    private val outerPaint = Paint(innerPaint).apply { color = Color.CYAN }

    init {
        stateHandler.registerSettingsListener(this)
    }

    fun onTransformationUpdated(showState: EditorShowState) {
        imageRect.set(showState.imageRect)
        needsRedraw = true
    }

    fun onFocusModeChanged() = takeSettings()

    fun onFocusAdjust() = takeSettings()

    fun onFocusIntensityChanged() = takeSettings()

    private fun takeSettings() {
        focus = settings.clone() as FocusSettings
        needsRedraw = true
    }

    override fun draw(canvas: Canvas) {
        // Cleared first, so a frame with an empty image rect still counts as drawn.
        needsRedraw = false
        // Nothing to place until the view shows the image.
        if (imageRect.isEmpty) return
        val x = focus.focusX.toFloat()
        val y = focus.focusY.toFloat()
        val inner = focus.focusInnerRadius.toFloat()
        val outer = focus.focusOuterRadius.toFloat()
        // From the focus point to the end of the focus line or ramp, as RoxFocusOperation sets it.
        val aspect = imageRect.width() / imageRect.height()
        val angle = Math.toRadians(focus.focusAngle.toDouble())
        val dx = cos(angle).toFloat() * outer / aspect
        val dy = sin(angle).toFloat() * outer
        canvas.save()
        // Lines run past the image; the clip trims them to it.
        canvas.clipRect(imageRect)
        when (focus.focusMode) {
            FocusSettings.MODE.RADIAL -> {
                val centerX = imageRect.left + x * imageRect.width()
                val centerY = imageRect.top + y * imageRect.height()
                // The radii are fractions of the image height, so the circles stay round in the
                // view.
                canvas.drawCircle(centerX, centerY, inner * imageRect.height(), innerPaint)
                canvas.drawCircle(centerX, centerY, outer * imageRect.height(), outerPaint)
            }
            FocusSettings.MODE.MIRRORED -> {
                // The shader's normal of the focus line, unscaled by the aspect.
                val length = hypot(dx, dy)
                // (dx, dy) turned a quarter turn and scaled to length 1, in image fractions.
                val normalX = -dy / length
                val normalY = dx / length
                for ((distance, paint) in listOf(inner to innerPaint, outer to outerPaint)) {
                    // One line on each side of the focus line at the inner radius, and one on each
                    // side at the outer radius.
                    drawLine(canvas, x + distance * normalX, y + distance * normalY, dx, dy, paint)
                    drawLine(canvas, x - distance * normalX, y - distance * normalY, dx, dy, paint)
                }
            }
            FocusSettings.MODE.LINEAR -> {
                // Across the ramp, upright to it where the shader measures, with y over the aspect.
                drawLine(canvas, x, y, -dy / aspect, dx * aspect, innerPaint)
                drawLine(canvas, x + dx, y + dy, -dy / aspect, dx * aspect, outerPaint)
            }
            // No overlay: there is either no blur or a blur over the whole image.
            FocusSettings.MODE.NO_FOCUS, FocusSettings.MODE.GAUSSIAN -> Unit
        }
        canvas.restore()
    }

    /** A line across the image through the image point (x, y) along (directionX, directionY). */
    private fun drawLine(canvas: Canvas, x: Float, y: Float, directionX: Float, directionY: Float, paint: Paint) {
        val viewX = imageRect.left + x * imageRect.width()
        val viewY = imageRect.top + y * imageRect.height()
        val alongX = directionX * imageRect.width()
        val alongY = directionY * imageRect.height()
        // Scales the direction to the width plus the height in view pixels, longer than the image
        // diagonal, so the clip trims both ends.
        val reach = (imageRect.width() + imageRect.height()) / hypot(alongX, alongY)
        canvas.drawLine(viewX - alongX * reach, viewY - alongY * reach, viewX + alongX * reach, viewY + alongY * reach, paint)
    }
}
