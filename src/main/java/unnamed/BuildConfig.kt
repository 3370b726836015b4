/*
 * Holds fixed build values: application id, build type, debug flags and version.
 */
package unnamed

object BuildConfig {
    const val APPLICATION_ID = "org.zaldedor.mt2mobile"
    const val BUILD_TYPE = "release"
    /**
     * Parsed at runtime, so not a compile-time constant.
     */
    val DEBUG = java.lang.Boolean.parseBoolean("true")
    const val DEBUG_MODE = true
    const val VERSION_CODE = 1
    const val VERSION_NAME = "1.0.1"
}
