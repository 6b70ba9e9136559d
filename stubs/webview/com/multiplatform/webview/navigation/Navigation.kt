// Stand-in for the web view library's URL override hooks (a web renderer can't run here; see README).
package com.multiplatform.webview.navigation

import com.multiplatform.webview.web.WebViewNavigator

enum class UrlOverrideResult { Allow, Deny }

object UrlOverrideScope {
    fun allow() = UrlOverrideResult.Allow
    fun deny() = UrlOverrideResult.Deny
}

data class WebViewRequest(val url: String)

typealias UrlOverride = UrlOverrideScope.(WebViewRequest, WebViewNavigator) -> UrlOverrideResult

class NavigatorScope {
    internal var requestOverride: UrlOverride? = null
    internal var loadingOverride: UrlOverride? = null

    /** Asked before every request the web view makes; Deny blocks it. */
    fun shouldOverrideUrlRequest(block: UrlOverride) {
        requestOverride = block
    }

    /** Asked before the page's own links are followed; Deny keeps the page. */
    fun shouldOverrideUrlLoading(block: UrlOverride) {
        loadingOverride = block
    }
}
