package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.WorkerThread
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerAware
import kotlin.math.cos
import kotlin.math.sin

/**
 * The render step of the focus tool: blurs the image as FocusSettings describes, in two passes
 * (horizontal, then vertical) through the program of the focus mode.
 */
class RoxFocusOperation(override val stateHandler: StateHandler) : StateHandlerAware {
    private val focusSettings = FocusSettingsResolver(this)
    private val showState = EditorShowStateResolver(this)

    /**
     * Made on the first render, on the GL thread, as GL objects must be.
     */
    private val sourceTexture by lazy { SourceVirtualMipMapTextureFactory() }
    private val preStepTexture by lazy { PreStepVirtualMipMapTextureFactory() }
    private val preStepFrameBuffer by lazy { FrameBufferTextureFactory() }
    private val resultFrameBuffer by lazy { FrameBufferTextureFactory() }
    private val radialProgram by lazy { RadialBlurProgramFactory() }
    private val mirroredProgram by lazy { MirroredBlurProgramFactory() }
    private val linearProgram by lazy { LinearBlurProgramFactory() }
    private val gaussianProgram by lazy { GaussianBlurProgramFactory() }

    /**
     * Volatile because it may be set from a thread other than the one that renders.
     */
    @Volatile
    private var isDirty = true
    /**
     * Compared by identity: new content in the same texture object is drawn only after
     * flagAsDirty.
     */
    private var lastSource: GlTexture? = null
    private var lastResult: GlTexture? = null

    init {
        stateHandler.registerSettingsListener(this)
    }

    /** Marks the result stale, so the next [render] draws anew. */
    fun flagAsDirty() {
        isDirty = true
    }

    /**
     * The focus blur of [source]; runs on the GL thread. While nothing changed, the last result
     * comes back.
     */
    @WorkerThread
    fun render(source: GlTexture): GlTexture {
        lastResult?.let { if (!isDirty && source === lastSource) return it }
        // Cleared before drawing, so a flag set while drawing makes the next call draw again.
        isDirty = false
        lastSource = source
        val settings = focusSettings() as FocusSettings
        // NO_FOCUS hands back the source object itself, not a copy.
        val result = if (settings.focusMode == FocusSettings.MODE.NO_FOCUS) source else {
            sourceTexture.update(source)
            preStepFrameBuffer.changeSize(source.width, source.height)
            // Horizontal pass (delta 1, 0) from the source's mip map into the pre-step buffer, at
            // the source's size.
            preStepFrameBuffer.record { drawPass(settings, sourceTexture, source, 1f, 0f) }
            // The vertical pass samples a mip map of the horizontal result.
            preStepTexture.update(preStepFrameBuffer)
            resultFrameBuffer.changeSize(source.width, source.height)
            resultFrameBuffer.record { drawPass(settings, preStepTexture, source, 0f, 1f) }
            // The same buffer object every time; the next render overwrites what it holds.
            resultFrameBuffer
        }
        lastResult = result
        return result
    }

    /**
     * Positions and radii are fractions of the image (the radii of its height, as the shaders
     * measure them); the blur radius is in image pixels.
     */
    private fun drawPass(
        settings: FocusSettings,
        image: GlVirtualMipMapTexture,
        target: GlTexture,
        deltaX: Float,
        deltaY: Float
    ) {
        val showState = showState() as EditorShowState
        val x = settings.focusX.toFloat()
        val y = settings.focusY.toFloat()
        val inner = settings.focusInnerRadius.toFloat()
        val outer = settings.focusOuterRadius.toFloat()
        // Example: intensity 1 on an image 2000 px high gives a blur radius of 100 image pixels.
        val blurRadius = settings.intensity * showState.imageHeight * BLUR_RADIUS_PER_INTENSITY
        // The end of the focus line, or of the linear ramp, at the outer radius along the angle.
        val angle = Math.toRadians(settings.focusAngle.toDouble())
        // Dividing the x part by width over height keeps the radius in image heights: on
        // 4000×2000, angle 0 and outer 0.2 put the end 0.1 of the width, 400 px, from the focus
        // point.
        val aspect = showState.imageWidth.toFloat() / showState.imageHeight
        val endX = x + cos(angle).toFloat() * outer / aspect
        val endY = y + sin(angle).toFloat() * outer
        // use() must come before setOffset, because glUniform writes to the current program; the
        // offsets are zero since each pass fills its target.
        fun GlProgram.prepare() {
            // Each pass writes a texture as wide as the source, so image pixels scale by its width
            // over the image width.
            setRenderSize(showState.imageWidth, target.width)
            use()
            setOffset(0f, 0f, 0f, 0f)
        }
        when (settings.focusMode) {
            FocusSettings.MODE.RADIAL -> radialProgram.run {
                prepare()
                setUniformImage(image)
                setUniformDelta(deltaX, deltaY)
                setUniformTexSize(target.width.toFloat(), target.height.toFloat())
                setUniformBlurRadius(blurRadius)
                setUniformStartPosition(x, y)
                setUniformSize(inner)
                // The blur ramps up between the inner and the outer radius.
                setUniformGradientSize(outer - inner)
                draw()
            }
            FocusSettings.MODE.MIRRORED -> mirroredProgram.run {
                prepare()
                setUniformImage(image)
                setUniformDelta(deltaX, deltaY)
                setUniformTexSize(target.width.toFloat(), target.height.toFloat())
                setUniformBlurRadius(blurRadius)
                setUniformStartPosition(x, y)
                setUniformEndPosition(endX, endY)
                setUniformSize(inner)
                setUniformGradientSize(outer - inner)
                draw()
            }
            FocusSettings.MODE.LINEAR -> linearProgram.run {
                prepare()
                setUniformImage(image)
                setUniformDelta(deltaX, deltaY)
                setUniformTexSize(target.width.toFloat(), target.height.toFloat())
                setUniformBlurRadius(blurRadius)
                setUniformStartPosition(x, y)
                setUniformEndPosition(endX, endY)
                draw()
            }
            FocusSettings.MODE.GAUSSIAN -> gaussianProgram.run {
                prepare()
                setUniformImage(image)
                setUniformDelta(deltaX, deltaY)
                setUniformTexSize(target.width.toFloat(), target.height.toFloat())
                setUniformBlurRadius(blurRadius)
                draw()
            }
            // Not reached: for NO_FOCUS, render returns the source before any pass.
            FocusSettings.MODE.NO_FOCUS -> Unit
        }
    }

    private companion object {
        /**
         * At full intensity the blur reaches a twentieth of the image height, the unit of the
         * focus radii; FocusSettings keeps the outer radius at least that far beyond the inner.
         */
        const val BLUR_RADIUS_PER_INTENSITY = 1f / 20
    }
}
