package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.License
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the settings of a tool that shows a layer. Its values are the properties delegated to
 * [value]; they are what the settings write to a Parcel and what a clone copies.
 */
abstract class AbsLayerSettings : StateObservable, Parcelable, Cloneable {
    /**
     * In creation order; a Parcel is written and read in that order, so a subclass's values must
     * be created in the same order each time.
     */
    private val values = ArrayList<SettingsValue<*>>()

    /** Set by the (Parcel) constructor: each [value] created after it reads its entry from here. */
    private var restoreFrom: Parcel? = null

    constructor() : super()

    /**
     * Runs before the subclass's values exist, so they restore themselves as they are created.
     */
    protected constructor(parcel: Parcel) : super() {
        // Kept by the object; each value() call reads the next entry from it in turn.
        restoreFrom = parcel
    }

    /**
     * A settings value starting at [default]; when [callOnChange] names an event, it is
     * dispatched after the value changes.
     */
    protected fun <T> value(
        default: T,
        revertStrategy: RevertStrategy,
        callOnChange: String? = null
    ): ReadWriteProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        val initial = restoreFrom?.readValue(javaClass.classLoader) as T? ?: default
        return SettingsValue(initial, callOnChange).also { values += it }
    }

    private inner class SettingsValue<T>(
        private var value: T,
        private val callOnChange: String?
    ) : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Compared with equals, so setting an equal value dispatches nothing.
            val changed = this.value != value
            this.value = value
            // Dispatched after the new value is stored, so listeners already read it.
            if (changed && callOnChange != null) dispatchEvent(callOnChange)
        }

        /**
         * Only types that Parcel.writeValue supports can be values; any other type throws.
         */
        fun writeTo(parcel: Parcel) = parcel.writeValue(value)
    }

    /** True only for a feature that the licence grants. */
    protected fun hasFeature(feature: Feature): Boolean = License.hasFeature(feature)

    /** Brings the settings back to their start; each tool resets its own values. */
    open fun reset() {}

    abstract fun layerCanvasMode(): Int?

    abstract fun createLayer(): LayerI

    abstract fun getLayerToolId(): String?

    abstract val isSingleton: Boolean

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        values.forEach { it.writeTo(dest) }
    }

    /**
     * A copy, not bound to a state handler, whose values change apart from these.
     */
    public override fun clone(): Any {
        // A Parcel round trip gives the copy values of its own; settingsHandler is not written, so
        // the copy dispatches no events.
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            // The subclass must declare a (Parcel) constructor; reflection finds it even when it
            // is private.
            return javaClass.getDeclaredConstructor(Parcel::class.java)
                .apply { isAccessible = true }
                .newInstance(parcel)
        } finally {
            // The copy has read all its values during newInstance, before this runs.
            parcel.recycle()
        }
    }
}
