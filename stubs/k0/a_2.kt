// Stand-in for a shrunk androidx.webkit name: the WebView provider's settings adapter. These
// machines have no provider, so each setter throws as the library does without one.
package k0

import android.webkit.WebSettings

class a_2 private constructor() {
    /** Turns force dark off. */
    fun k(): Unit = throw unsupported()

    /** Disallows algorithmic darkening. */
    fun j(): Unit = throw unsupported()

    private fun unsupported() = UnsupportedOperationException(
        "This method is not supported by the current version of the framework and the current WebView APK"
    )

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun a(settings: WebSettings) = a_2()
    }
}
