/*
 * Leaves the WebView untouched and logs nothing when the service is missing, the device has normal
 * RAM or the SDK is too old.
 */
package com.talbera.app

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView

/** 低内存设备上的 WebView 适配 */
object WebViewDeviceCompat {
    private const val TAG = "WebViewDeviceCompat"

    /** 低内存设备：降低渲染进程优先级，WebView 不可见时允许系统回收 */
    fun applyMemoryOptimizations(webView: WebView, context: Context) {
        val activityManager = context.getSystemService(ActivityManager::class.java) ?: return
        // setRendererPriorityPolicy exists only from API 26, so older low-RAM devices also return
        // here.
        if (!activityManager.isLowRamDevice || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true)
        Log.i(TAG, "low-RAM device: renderer priority bound, waived when not visible")
    }
}
