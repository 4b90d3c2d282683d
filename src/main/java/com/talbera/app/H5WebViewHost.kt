/*
 * Lets the memory guard trim a WebView without knowing which activity owns it.
 */
package com.talbera.app

/** 持有 H5 WebView 的宿主，供 [WebViewMemoryGuard] 清理其内存缓存 */
interface H5WebViewHost {
    fun trimWebViewMemory()
}
