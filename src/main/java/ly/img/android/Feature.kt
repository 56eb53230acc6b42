package ly.img.android

/**
 * Features that the licence may grant.
 */
enum class Feature {
    /**
     * The only value; AbsLayerSettings.hasFeature asks the licence about it.
     */
    FOCUS,
}
