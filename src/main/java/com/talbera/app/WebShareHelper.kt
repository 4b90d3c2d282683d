/*
 * Forwards web page share requests to the Android share sheet. POLYFILL_SCRIPT installs itself
 * once per window and routes navigator.share to window.BingoPlusShell.share(title, text, url), but
 * only when the page has no share function of its own; it always reports canShare as true.
 * openShareChooser turns a title and text into a text/plain ACTION_SEND chooser.
 */
package com.talbera.app

import android.content.Intent
import android.util.Log
import f.j_2

object WebShareHelper {

    private const val TAG = "WebShareHelper"

    /** 将 navigator.share 转发到原生 BingoPlusShell.share */
    internal val POLYFILL_SCRIPT = """
        (function() {
          if (window.__talbeRaSharePolyfill) return;
          window.__talbeRaSharePolyfill = true;
          if (!window.BingoPlusShell || typeof window.BingoPlusShell.share !== 'function') return;

          function callNativeShare(data) {
            data = data || {};
            var title = data.title || '';
            var text = data.text || '';
            var url = data.url || (typeof location !== 'undefined' ? String(location.href) : '');
            window.BingoPlusShell.share(title, text, url);
            return Promise.resolve();
          }

          if (typeof navigator.share !== 'function') {
            navigator.share = callNativeShare;
          }
          navigator.canShare = function() { return true; };
        })();
    """.trimIndent()

    fun openShareChooser(
        activity: j_2,
        title: String?,
        text: String?,
        extraText: String?,
    ) {
        // Text and extraText are each trimmed and joined by a newline only when both are
        // non-blank. For example, text " hi " and extraText "b" give "hi\nb", while a blank part
        // is dropped with no newline added.
        val body = buildString {
            if (!text.isNullOrBlank()) append(text.trim())
            if (!extraText.isNullOrBlank()) {
                if (isNotEmpty()) append('\n')
                append(extraText.trim())
            }
        }
        // When both parts are blank there is nothing to share, so no chooser opens.
        if (body.isEmpty()) {
            Log.w(TAG, "share ignored: empty content")
            return
        }

        // Only the first 80 characters of the body are logged.
        Log.i(TAG, "share chooser: title=$title body=${body.take(80)}")

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            if (!title.isNullOrBlank()) putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, body)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Any exception from starting the chooser is logged, not thrown. A blank or null title
        // falls back to the share_chooser_title resource.
        runCatching {
            activity.startActivity(
                Intent.createChooser(
                    sendIntent,
                    title?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.share_chooser_title),
                )
            )
        }.onFailure { Log.e(TAG, "share chooser failed", it) }
    }
}
