// Stand-in for a shrunk androidx.webkit name: the framework's Safe Browsing setter (SDK 26+).
package D0

import android.webkit.WebSettings

object d_2 {
    fun A(settings: WebSettings) {
        settings.safeBrowsingEnabled = false
    }
}
