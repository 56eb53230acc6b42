package ly.img.android.pesdk.annotations

/**
 * Marks an object whose constants are the names of the events a state model dispatches.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class ImglyEvents
