// Stand-in for a shrunk androidx.webkit name: WebView feature checks.
package B0

import l0.j_2

object g {
    /** Whether the WebView feature of that name is supported by the framework or the provider. */
    fun P(name: String): Boolean = j_2.features.any { it.name == name && (it.a() || it.b()) }
}
