package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is brought back to an earlier state.
 */
enum class RevertStrategy {
    /** The value is copied as it is. */
    PRIMITIVE,
}
