// Stand-in for the licence, which is outside code this project can't have: it grants no feature.
package ly.img.android

object License {
    fun hasFeature(feature: Feature): Boolean = false
}
