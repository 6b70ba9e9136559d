/*
 * Holds a web view screen's settings: page URL, caching and zoom, downloads, offline page,
 * injected CSS and JS, permissions and progress indicator. Only the injected-code check has logic,
 * combining a blank-code test, a stage test and URL pattern tests.
 */
package com.atriidev.commonclientdomain.components.web_view

import app.indicator.WebViewProgressIndicatorType
import kotlinx.serialization.Serializable
import model.NoInternetScreenType
import model.PermissionStage
import model.ProgressIndicatorPosition
import urls.matchesUrl

/** A web view screen. The URL sets are patterns as [matchesUrl] reads them. */
@Serializable
data class WebViewConfig(
    val url: String,
    val settings: WebViewSettings = WebViewSettings(),
    val downloadsConfig: WebViewDownloadsConfig = WebViewDownloadsConfig(),
    val noInternetScreen: WebNoInternetScreen = WebNoInternetScreen(),
    val disallowedUrls: Set<String> = emptySet(),
    val internalUrls: Set<String> = emptySet(),
    val externalUrls: Set<String> = emptySet(),
    val customCss: WebViewCustomCode = WebViewCustomCode(),
    val customJs: WebViewCustomCode = WebViewCustomCode(),
    val permissions: WebViewPermission = WebViewPermission(),
    val progressIndicator: WebViewProgressIndicator = WebViewProgressIndicator(),
)

/**
 * By default, cache and zoom are on, pull2Refresh is off and userAgent is null.
 */
@Serializable
data class WebViewSettings(
    val cache: Boolean = true,
    val zoom: Boolean = true,
    val userAgent: String? = null,
    val pull2Refresh: Boolean = false,
)

/**
 * Downloads stay off unless enabled is set.
 */
@Serializable
data class WebViewDownloadsConfig(
    val enabled: Boolean = false,
    val allowedUrls: Set<String> = emptySet(),
    val disallowedUrls: Set<String> = emptySet(),
)

/** A CUSTOM screen shows [html] over the page when the device is offline. */
@Serializable
data class WebNoInternetScreen(
    val type: NoInternetScreenType = NoInternetScreenType.DEFAULT,
    val html: String = "",
) {
    /** [html] with "{errorCode}" and "{errorDescription}" replaced by the error's values. */
    fun getParsedHtml(errorCode: Int, errorDescription: String): String =
        html.replace("{errorCode}", errorCode.toString())
            .replace("{errorDescription}", errorDescription)
}

/**
 * CSS or JS injected at the [stages] listed. An empty [allowedUrls] places no limit, and a match
 * in [disallowedUrls] wins.
 */
@Serializable
data class WebViewCustomCode(
    val code: String = "",
    val stages: Set<PermissionStage> = emptySet(),
    val allowedUrls: Set<String> = emptySet(),
    val disallowedUrls: Set<String> = emptySet(),
) {
    /**
     * Blank code is never injected. With stages {ON_PAGE_FINISH} and both URL sets empty, every
     * page passes at ON_PAGE_FINISH and none at ON_PAGE_START. Adding a pattern to allowedUrls
     * then limits injection to the pages it matches.
     */
    fun isAllowed(url: String, stage: PermissionStage): Boolean =
        code.isNotBlank() && stage in stages && !disallowedUrls.matchesUrl(url) &&
            (allowedUrls.isEmpty() || allowedUrls.matchesUrl(url))
}

/**
 * The permission kinds a page configuration can list.
 */
@Serializable
enum class WebViewPermissionType { FULL_SCREEN, AUDIO, VIDEO, LOCATION }

@Serializable
data class WebViewPermission(
    val permissions: Set<WebViewPermissionType> = emptySet(),
    val allowedDomains: Set<String> = emptySet(),
    val disallowedDomains: Set<String> = emptySet(),
)

/**
 * Defaults: an enabled linear indicator at the top, with indefinite false.
 */
@Serializable
data class WebViewProgressIndicator(
    val enabled: Boolean = true,
    val position: ProgressIndicatorPosition = ProgressIndicatorPosition.TOP,
    val type: WebViewProgressIndicatorType = WebViewProgressIndicatorType.LINEAR,
    val indefinite: Boolean = false,
)
