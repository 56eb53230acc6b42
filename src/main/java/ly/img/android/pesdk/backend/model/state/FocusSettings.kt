/*
 * Holds the focus effect's state: a normalized center, an angle, inner and outer radii, an
 * intensity and a mode. Reset restores the defaults only when the FOCUS feature is available.
 * Radii are stored raw and clamped on read, and the outer bound depends on the inner radius and
 * the intensity. Changes are announced through the string keys in Event, either by a delegate's
 * callOnChange or by explicit dispatchEvent calls. The settings create a FocusUILayer, count as a
 * singleton, and are rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.FloatRange
import androidx.core.math.MathUtils
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.FocusUILayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

class FocusSettings : AbsLayerSettings {
  @get:FloatRange(from = 0.0, to = 1.0)
  var focusX: Double by value(0.5, revertStrategy = RevertStrategy.PRIMITIVE)
    private set
  @get:FloatRange(from = 0.0, to = 1.0)
  var focusY: Double by value(0.5, revertStrategy = RevertStrategy.PRIMITIVE)
    private set
  /**
   * Raw backing values that may lie outside the allowed range, since only the public radius
   * getters clamp them.
   */
  private var focusInnerRadiusValue: Double by value(0.25, revertStrategy = RevertStrategy.PRIMITIVE)
  private var focusOuterRadiusValue: Double by value(0.5, revertStrategy = RevertStrategy.PRIMITIVE)
  @get:FloatRange(
      from = MIN_FOCUS_RADIUS,
      to = MAX_FOCUS_RADIUS
  )
  /**
   * The setter stores the value unclamped and the getter clamps it, so a stored 2.0 reads back as
   * 1.5 and a stored 0.0 as 0.01.
   */
  var focusInnerRadius: Double
    get() = MathUtils.clamp(focusInnerRadiusValue, MIN_FOCUS_RADIUS, MAX_FOCUS_RADIUS)
    set(value) {
      focusInnerRadiusValue = value
      dispatchEvent(Event.GRADIENT_RADIUS)
    }

  // The outer radius is kept at least a little beyond the inner one, scaled by the intensity
  var focusOuterRadius: Double
    get() = MathUtils.clamp(focusOuterRadiusValue, focusInnerRadius + intensity / 20, 2.5)
    set(value) {
      // With inner radius 0.25 and intensity 0.5, the lower bound is 0.25 + 0.5/20 = 0.275, so a
      // stored 0.1 reads back as 0.275.
      focusOuterRadiusValue = value
      dispatchEvent(Event.GRADIENT_RADIUS)
    }

  @get:FloatRange(from = 0.0, to = 1.0)
  var intensity: Float by value(0.5F, revertStrategy = RevertStrategy.PRIMITIVE, callOnChange = Event.INTENSITY)

  @get:FloatRange(from = 0.0, to = 360.0)
  var focusAngle: Float by value(0F, revertStrategy = RevertStrategy.PRIMITIVE)
    private set

  var focusMode: MODE by value(MODE.NO_FOCUS, revertStrategy = RevertStrategy.PRIMITIVE, callOnChange = Event.MODE)

  constructor() : super()
  protected constructor(parcel: Parcel) : super(parcel)

  override fun reset() {
    super.reset()
    // Without the FOCUS feature, only the base reset runs and every focus value is left as it was.
    if (isAllowedWithLicensed) {
      focusX = 0.5
      focusY = 0.5
      focusMode = MODE.NO_FOCUS
      intensity = .5f
      focusAngle = 0f
      focusInnerRadiusValue = .25
      focusOuterRadiusValue = .5
    }
  }

  protected val isAllowedWithLicensed: Boolean
    get() = hasFeature(Feature.FOCUS)

  override fun layerCanvasMode(): Int? {
    return 0
  }

  override fun createLayer(): LayerI {
    return FocusUILayer(settingsHandler!!)
  }

  fun setFocusPosition(
    @FloatRange(from = 0.0, to = 1.0) focusX: Double,
    @FloatRange(from = 0.0, to = 1.0) focusY: Double,
    @FloatRange(from = 0.0, to = 360.0) focusAngle: Float,
    @FloatRange(from = MIN_FOCUS_RADIUS, to = MAX_FOCUS_RADIUS) focusInnerRadius: Double,
    focusOuterRadius: Double
  ): FocusSettings {
    // Writes the private fields and raw radii directly, then dispatches POSITION and
    // GRADIENT_RADIUS once each, so a caller gets one notification per group instead of one per
    // field.
    this.focusX = focusX
    this.focusY = focusY
    this.focusAngle = focusAngle
    this.focusInnerRadiusValue = focusInnerRadius
    this.focusOuterRadiusValue = focusInnerRadius * (focusOuterRadius / focusInnerRadius)
    dispatchEvent(Event.POSITION)
    dispatchEvent(Event.GRADIENT_RADIUS)
    return this
  }

  enum class MODE {
    NO_FOCUS,
    RADIAL,
    MIRRORED,
    LINEAR,
    GAUSSIAN,
  }

  override fun getLayerToolId(): String? {
    return null
  }

  override val isSingleton: Boolean get() = true

  @ImglyEvents
  @Suppress("UndocumentedPublicProperty")
  object Event {
    /**
     * Prefixes every key so it is unique to this class, e.g. MODE becomes "FocusSettings.MODE".
     */
    private const val CLASS = "FocusSettings"

    const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    const val MODE = "$CLASS.MODE"
    const val POSITION = "$CLASS.POSITION"
    const val GRADIENT_RADIUS = "$CLASS.GRADIENT_RADIUS"
    const val INTENSITY = "$CLASS.INTENSITY"
  }

  override fun clone(): Any {
    return super.clone()
  }

  companion object {
    /**
     * Bounds both the inner-radius clamp and its FloatRange annotations.
     */
    private const val MAX_FOCUS_RADIUS = 1.5
    private const val MIN_FOCUS_RADIUS = 0.01

    /**
     * This field is needed for the [Parcelable] interface.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
      override fun createFromParcel(source: Parcel): FocusSettings {
        // Delegates to the protected Parcel constructor, which restores the state through the base
        // class.
        return FocusSettings(source)
      }

      override fun newArray(size: Int): Array<FocusSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
