// Stand-in for the web view library's settings (a web renderer can't run here; see README).
package com.multiplatform.webview.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.multiplatform.webview.downloads.WebDownloadsScope
import com.multiplatform.webview.logging.LogSeverity
import com.multiplatform.webview.web.WebViewError
import com.multiplatform.webview.webpermissions.AndroidWebPermissionsScope
import com.multiplatform.webview.webpermissions.WebPermissionsScope

/** What a web view state's builder sets. */
class WebViewStateScope {
    var isLoading = false
    var isConnectable = true
    internal var agent: String? = null
    internal val webSettings = WebSettingsScope()
    internal val callbacks = CallbacksScope()
    internal val downloads = WebDownloadsScope()
    internal val permissions = WebPermissionsScope()
    internal val devicePermissions = AndroidWebPermissionsScope()

    // The stand-in runs no scripts, keeps no cache, writes no renderer log and has no zoom, so
    // these four change nothing.
    fun setLogLevel(logLevel: LogSeverity) = Unit
    fun setCacheEnabled(cacheEnabled: Boolean) = Unit
    fun setCache(cache: Boolean) = Unit
    fun setZoom(zoom: Boolean) = Unit

    /**
     * Nothing reads this here, so onclick bridge calls and permission requests still fire when
     * false, which a real web view blocks.
     */
    fun setJavaScriptEnabled(javaScriptEnabled: Boolean) {
        webSettings.isJavaScriptEnabled = javaScriptEnabled
    }

    /** Sent as the User-Agent header of each page request. */
    fun setUserAgent(userAgent: String?) {
        agent = userAgent
    }

    fun androidWebSettings(block: WebSettingsScope.() -> Unit) = webSettings.block()
    fun callbacks(block: CallbacksScope.() -> Unit) = callbacks.block()
    fun webDownloads(block: WebDownloadsScope.() -> Unit) = downloads.block()
    fun webPermissions(block: WebPermissionsScope.() -> Unit) = permissions.block()
    fun androidWebPermissions(block: AndroidWebPermissionsScope.() -> Unit) = devicePermissions.block()
}

class WebSettingsScope {
    var isJavaScriptEnabled = true
    var domStorageEnabled = false
    var databaseEnabled = false
    /**
     * Kept but unread here; an Android web view scales and lays out text by these three.
     */
    var textZoom = 100
    var minimumFontSize = 0
    var loadWithOverviewMode = false
    private val pullToRefresh = PullToRefreshSettings()

    fun setDomStorage(value: Boolean) {
        domStorageEnabled = value
    }

    fun setDatabase(value: Boolean) {
        databaseEnabled = value
    }

    fun pullToRefresh(): PullToRefreshSettings = pullToRefresh
}

/** With pull-to-refresh on, the stand-in shows a Refresh button above the page. */
class PullToRefreshSettings {
    internal var enabled = false
    internal var onRefresh: () -> Unit = {}
    private val refreshing = mutableStateOf(false)

    fun setPullToRefresh(value: Boolean) {
        enabled = value
    }

    // The stand-in has no pull gesture to place, so the offsets change nothing.
    fun setProgressViewOffsetScale(value: Boolean?) = Unit
    fun setProgressViewOffsetStart(value: Int?) = Unit
    fun setProgressViewOffsetEnd(value: Int?) = Unit

    fun refreshingState(): MutableState<Boolean> = refreshing

    fun refreshAction(onRefresh: () -> Unit) {
        this.onRefresh = onRefresh
    }
}

class CallbacksScope {
    internal var pageStarted: (String?) -> Unit = {}
    internal var pageFinished: (String?) -> Unit = {}
    internal var receivedError: (String?, WebViewError?) -> Unit = { _, _ -> }

    fun onPageStarted(block: (String?) -> Unit) {
        pageStarted = block
    }

    fun onPageFinished(block: (String?) -> Unit) {
        pageFinished = block
    }

    fun onReceivedError(block: (String?, WebViewError?) -> Unit) {
        receivedError = block
    }
}
