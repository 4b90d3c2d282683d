// Stand-in for a shrunk androidx.webkit name: a WebView feature, supported by the framework
// from an SDK level (a()) or by the WebView provider (b()). These machines have no provider.
package l0

import android.os.Build

class j_2 private constructor(val name: String, private val frameworkSdk: Int?) {
    fun a(): Boolean = frameworkSdk != null && Build.VERSION.SDK_INT >= frameworkSdk

    fun b(): Boolean = false

    companion object {
        /** FORCE_DARK */
        @JvmField
        val c = j_2("FORCE_DARK", Build.VERSION_CODES.Q)

        /** ALGORITHMIC_DARKENING: no framework path */
        @JvmField
        val a = j_2("ALGORITHMIC_DARKENING", null)

        val features = listOf(c, a, j_2("OFF_SCREEN_PRERASTER", Build.VERSION_CODES.M))
    }
}
