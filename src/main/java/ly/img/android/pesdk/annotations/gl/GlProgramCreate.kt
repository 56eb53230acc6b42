package ly.img.android.pesdk.annotations.gl

/**
 * The shader source of a GL program; the base class named by [create] was generated from it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class GlProgramCreate(
    val create: String,
    val vertexShaderCode: String,
    val fragmentShaderCode: String
)
