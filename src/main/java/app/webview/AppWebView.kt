/*
 * Shows a configurable web page inside Compose and adds URL routing, custom CSS and JS injection,
 * a JS bridge, file downloads, site permission checks, a progress bar and a custom no-internet
 * overlay. AppWebView reads each part of the WebViewConfig once per config object and builds a
 * navigator whose URL filters come from configureNavigator. It then builds a web view state whose
 * settings, page callbacks, download hooks and permission checks come from configureWebViewState.
 * The page callbacks write to MutableStates owned by AppWebView: the loading tracker, the last
 * error and the no-internet flag. The composable reads those states to work out the progress value
 * and whether the overlay shows. The overlay's reload path, reloadAfterNoInternet, relies on
 * handleReceivedError having loaded about:blank first, because it steps back to the page before
 * it.
 */
@file:OptIn(ExperimentalTime::class)

package app.webview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import bridges.AppSettingsStore
import app.bridge.WebViewBridgeHandler
import bridges.SessionStore
import browser.UrlLauncher
import com.atriidev.commonclientdomain.components.web_view.WebNoInternetScreen
import com.atriidev.commonclientdomain.components.web_view.WebViewConfig
import com.atriidev.commonclientdomain.components.web_view.WebViewCustomCode
import com.atriidev.commonclientdomain.components.web_view.WebViewDownloadsConfig
import com.atriidev.commonclientdomain.components.web_view.WebViewPermission
import com.atriidev.commonclientdomain.components.web_view.WebViewPermissionType
import com.atriidev.commonclientdomain.components.web_view.WebViewProgressIndicator
import com.atriidev.commonclientdomain.components.web_view.WebViewSettings
import dev.icerock.moko.permissions.Permission
import dev.icerock.moko.permissions.PermissionsController
import dev.icerock.moko.permissions.camera.CAMERA
import dev.icerock.moko.permissions.compose.rememberPermissionsControllerFactory
import dev.icerock.moko.permissions.location.LOCATION
import dev.icerock.moko.permissions.microphone.RECORD_AUDIO
import com.multiplatform.webview.downloads.DownloadType
import com.multiplatform.webview.downloads.DownloadsScope
import com.multiplatform.webview.jsbridge.SplashWebView
import com.multiplatform.webview.jsbridge.WebViewJsBridge
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import keyboard.rememberKeyboardController
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import com.multiplatform.webview.logging.LogSeverity
import messages.FileSaver
import model.NoInternetScreenType
import model.PermissionStage
import model.ProgressIndicatorPosition
import com.multiplatform.webview.navigation.NavigatorScope
import com.multiplatform.webview.navigation.UrlOverrideResult
import com.multiplatform.webview.navigation.UrlOverrideScope
import com.multiplatform.webview.navigation.WebViewRequest
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import permission.BindPermissionsEffect
import permission.canSaveToDownloads
import platform.currentPlatform
import platform.isAndroid
import app.melrivan.appNameLocal
import app.melrivan.clipboardEnabledLocal
import app.melrivan.EmbeddedScreenKt.LocalContentPadding
import app.melrivan.debugLocal
import com.multiplatform.webview.settings.PullToRefreshSettings
import com.multiplatform.webview.settings.WebSettingsScope
import com.multiplatform.webview.settings.WebViewStateScope
import storage.FileStore
import theme.Dimens
import urls.matchesUrl
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewError
import com.multiplatform.webview.web.WebViewHandle
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberSaveableWebViewState
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.webpermissions.AndroidWebPermissionsScope
import com.multiplatform.webview.webpermissions.PermissionScope

/**
 * Wires config, injected services and shared MutableStates into one WebView; fileStore and
 * urlLauncher come from Koin unless the caller passes them. The states are created here and handed
 * by reference into the builder functions, so callbacks running later write the same objects this
 * body reads.
 */
@Composable
fun AppWebView(
    modifier: Modifier = Modifier,
    config: WebViewConfig,
    fileStore: FileStore = koinInject(),
    urlLauncher: UrlLauncher = koinInject(),
) {
    val permissionsControllerFactory = rememberPermissionsControllerFactory()
    // Keyed on the factory, so one controller lives as long as the factory does. That same
    // instance is bound by BindPermissionsEffect and later used by the audio, video and location
    // checks.
    val permissionsController: PermissionsController = remember(permissionsControllerFactory) {
        permissionsControllerFactory.createPermissionsController()
    }
    BindPermissionsEffect(permissionsController)
    // Every config part is remembered with config as the key: passing a new config object re-reads
    // all of them, while recompositions with the same object reuse the stored values.
    val webSettings: WebViewSettings = remember(config) { config.settings }
    val downloadsConfig: WebViewDownloadsConfig = remember(config) { config.downloadsConfig }
    val noInternetScreen: WebNoInternetScreen = remember(config) { config.noInternetScreen }
    val disallowedUrls: Set<String> = remember(config) { config.disallowedUrls }
    val internalUrls: Set<String> = remember(config) { config.internalUrls }
    val externalUrls: Set<String> = remember(config) { config.externalUrls }
    val cssCode: WebViewCustomCode = remember(config) { config.customCss }
    val jsCode: WebViewCustomCode = remember(config) { config.customJs }
    val permission: WebViewPermission = remember(config) { config.permissions }
    val progressIndicator: WebViewProgressIndicator =
        remember(config) { config.progressIndicator }
    val appName: String = appNameLocal.current
    // The flag and the loading tracker survive recreation through rememberSaveable, but error uses
    // plain remember and comes back null. After recreation the overlay therefore stays hidden even
    // if the flag was restored as true, because visibility also needs a non-null error.
    val showNoInternet: MutableState<Boolean> = rememberSaveable { createFalseState() }
    val error: MutableState<WebViewError?> = remember { mutableStateOf(null) }
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // Starts as true, so the first frame shows the bar at 0.1 before the web view reports any
    // progress.
    val isLoadingLocalTracker: MutableState<Boolean> = rememberSaveable { createTrueState() }
    val scrollState: ScrollState = rememberScrollState()
    // The builder runs with the navigator scope as receiver and installs both URL hooks, one for
    // requests and one for page loads.
    val webViewNavigator: WebViewNavigator =
        rememberWebViewNavigator {
            configureNavigator(
                disallowedUrls = disallowedUrls,
                internalUrls = internalUrls,
                externalUrls = externalUrls,
                urlLauncher = urlLauncher,
                scope = this
            )
        }
    // Read on every composition, but only used for the pull-to-refresh offsets, and only when the
    // debug local is true.
    val statusBarPadding: PaddingValues = WindowInsets.statusBars.asPaddingValues()
    val isDebug: Boolean = debugLocal.current
    // The builder lambda captures the shared states, the navigator and the coroutine scope, so
    // every callback it installs acts on this screen's instances.
    val webViewState: WebViewHandle =
        rememberSaveableWebViewState(
            url = config.url,
            builder = {
                configureWebViewState(
                    webSettings = webSettings,
                    isDebug = isDebug,
                    statusBarPadding = statusBarPadding,
                    isLoading = isLoadingLocalTracker,
                    webViewNavigator = webViewNavigator,
                    coroutineScope = coroutineScope,
                    cssCode = cssCode,
                    jsCode = jsCode,
                    scrollState = scrollState,
                    error = error,
                    showNoInternet = showNoInternet,
                    appName = appName,
                    downloadsConfig = downloadsConfig,
                    fileStore = fileStore,
                    permission = permission,
                    permissionsController = permissionsController,
                    scope = this
                )
            }
        )
    // Remembered without keys, so one handler is kept for the whole life of this composable; each
    // console message it receives goes to logJsMessage.
    val jsLogHandler: SplashWebView = remember { SplashWebView { message -> logJsMessage(message) } }
    val jsBridge: WebViewJsBridge = rememberWebViewJsBridge(webViewNavigator)
    // These lambdas must follow the order in which the WebViewBridgeHandler definition reads its
    // parameters. The first hands the current URL to the UrlLauncher, and the second reloads the
    // page.
    val jsBridgeHandler = koinInject<WebViewBridgeHandler> {
        // The lambdas read webViewState and webViewNavigator when they are invoked, so they act on
        // the page that is current at that moment, not on the one shown when they were built.
        parametersOf(
            { notifyUrlError(urlLauncher = urlLauncher, handle = webViewState) },
            { reloadNavigator(navigator = webViewNavigator) }
        )
    }
    val clipboardEnabled: Boolean = clipboardEnabledLocal.current
    // The clipboard flag is read from its composition local and handed to Koin as the store's only
    // parameter; the store's script is injected on every page start and finish.
    val jsSettingsStore = koinInject<AppSettingsStore> { parametersOf(clipboardEnabled) }
    // All three callbacks do nothing: the first ignores its Long and the other two return Unit.
    // Koin passes them positionally in this order.
    val jsSessionStore = koinInject<SessionStore> {
        parametersOf(
            { value: Long -> noopLongCallback(value) },
            { emptyResultFirst() },
            { emptyResultSecond() }
        )
    }

    // Keyed on the bridge, so the three objects are registered once for each bridge instance, in
    // the order session store, bridge handler, settings store.
    LaunchedEffect(jsBridge) {
        jsBridge.register(jsSessionStore)
        jsBridge.register(jsBridgeHandler)
        jsBridge.register(jsSettingsStore)
    }

    // Turns the library loading state into a fraction between 0 and 1: Initializing gives 0,
    // Finished gives 1, and Loading gives its own progress value.
    val progressByState: Float = when (val loadingState = webViewState.loadingState) {
        LoadingState.Finished -> 1f
        LoadingState.Initializing -> 0f
        is LoadingState.Loading -> loadingState.progress
    }
    // Recomputed whenever the tracker or the state fraction changes. While the tracker says
    // loading but the state reports exactly 0 or 1, the bar shows 0.1 so it looks active. For
    // example, tracker true with Finished still left over from the last page gives 0.1, tracker
    // true with Loading 0.45 gives 0.45, and tracker false with Finished gives 1.
    val progress: MutableState<Float> = remember(isLoadingLocalTracker.value, progressByState) {
        mutableStateOf(
            if (isLoadingLocalTracker.value && listOf(0f, 1f).contains(progressByState)) 0.1f
            else progressByState
        )
    }

    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Collected in a lifecycle-aware way; the effect below logs each new keyboard state once.
        val keyboardState by rememberKeyboardController().keyboardState.collectAsStateWithLifecycle()
        LaunchedEffect(keyboardState) {
            Logger.i("AppWebView", "AppWebView: keyboardState:" + keyboardState)
        }
        // Lift the web content above part of the visible keyboard
        val keyboardPadding = if (keyboardState.isVisible) (keyboardState.height * 0.62f).dp else 0.dp
        // The keyboard height is scaled and turned straight into dp: a visible keyboard of height
        // 300 gives 186.dp of bottom padding, and a hidden one gives 0.dp.
        WebView(
            state = webViewState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = keyboardPadding),
            navigator = webViewNavigator,
            webViewJsBridge = jsBridge,
            jsLogHandler = jsLogHandler,
        )
        // Only the top and bottom of the surrounding content padding are kept; the horizontal
        // insets are dropped.
        val contentPadding = PaddingValues(
            top = LocalContentPadding.current.calculateTopPadding(),
            bottom = LocalContentPadding.current.calculateBottomPadding()
        )
        // When the bar is at the top or bottom edge, it gets the fixed vertical padding from
        // Dimens plus the content padding; any other position gets no extra modifier.
        WebViewLoadingIndicator(
            modifier = Modifier.then(
                if (listOf(ProgressIndicatorPosition.BOTTOM, ProgressIndicatorPosition.TOP)
                        .contains(progressIndicator.position)
                ) {
                    Modifier
                        .padding(vertical = Dimens.progressIndicatorPadding)
                        .padding(contentPadding)
                } else {
                    Modifier
                }
            ),
            config = progressIndicator,
            progress = progress.value
        )
        // All three must hold: the flag was raised by a disconnect, an error is stored, and the
        // config asks for the CUSTOM screen type. With any other type this overlay never appears,
        // even when offline.
        val isNoInternetVisible: Boolean = showNoInternet.value
            && error.value != null
            && noInternetScreen.type == NoInternetScreenType.CUSTOM
        LaunchedEffect(progress.value, progressByState, isLoadingLocalTracker.value) {
            Logger.d(
                "AppWebView",
                "AppWebView: progress=${progress.value},progressByState=$progressByState,isLoadingLocalTracker=${isLoadingLocalTracker.value}"
            )
        }
        // The overlay appears at once with no enter animation and fades out when it is hidden.
        AnimatedVisibility(
            visible = isNoInternetVisible,
            enter = EnterTransition.None,
            exit = fadeOut()
        ) {
            NoInternetContent(
                noInternetScreen = noInternetScreen,
                webViewNavigator = webViewNavigator,
                error = error,
                isLoadingLocalTracker = isLoadingLocalTracker,
                showNoInternet = showNoInternet,
            )
        }
    }
}

/**
 * Builds the no-internet page from the configured HTML, filled in with the stored error's code and
 * description. It needs error.value to be non-null: the !! operators throw a NullPointerException
 * otherwise.
 */
@Composable
fun NoInternetContent(
    noInternetScreen: WebNoInternetScreen,
    webViewNavigator: WebViewNavigator,
    error: MutableState<WebViewError?>,
    isLoadingLocalTracker: MutableState<Boolean>,
    showNoInternet: MutableState<Boolean>,
) {
    var parsedHtml: String = noInternetScreen.getParsedHtml(
        errorCode = error.value!!.code,
        errorDescription = error.value!!.description
    )
    // Remembered against the navigator and the two states, so recompositions reuse one lambda
    // until one of those objects changes.
    val onReloadClick: () -> Unit = remember(webViewNavigator, showNoInternet, isLoadingLocalTracker) {
        {
            reloadAfterNoInternet(
                webViewNavigator = webViewNavigator,
                showNoInternet = showNoInternet,
                isLoadingLocalTracker = isLoadingLocalTracker,
            )
        }
    }
    WebViewHtmlNoInternetScreen(
        Modifier,
        onReload = onReloadClick,
        html = parsedHtml
    )
}

/**
 * The order matters: the flag is cleared first so the overlay starts fading, then navigateBack
 * leaves the about:blank page loaded on disconnect, and then the tracker is set so the bar shows
 * 0.1 until the reload reports progress. The stored error is not cleared here; the overlay stays
 * hidden because the flag is false.
 */
fun reloadAfterNoInternet(
    webViewNavigator: WebViewNavigator,
    showNoInternet: MutableState<Boolean>,
    isLoadingLocalTracker: MutableState<Boolean>,
) {
    Logger.d("AppWebView", "AppWebView: Reloading WebView [NoInternetScreen]")
    showNoInternet.value = false
    webViewNavigator.navigateBack()
    isLoadingLocalTracker.value = true
}

/**
 * Injects CSS by wrapping it in a single-quoted JS string. Backslashes are doubled first so the
 * backslashes added by the later replacements are not doubled again. Quotes and line breaks are
 * escaped next, so content:'x' becomes content:\'x\' and a newline becomes the two characters \n.
 */
fun evaluateCss(webViewNavigator: WebViewNavigator, css: String) {
    var escapedCss: String = css
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
    // Any earlier style element with this id is removed before a new one is added, so running the
    // script at both page start and page finish leaves one copy. The wrapping function keeps the
    // let variables out of the page's global scope.
    var formattedJs: String = """
        (function() {
            console.log('[CUSTOM_CSS] hooking...');

            let existing = document.getElementById('client-app-custom-css');
            if (existing) {
                existing.remove();
            }

            let style = document.createElement('style');
            style.id = 'client-app-custom-css';
            style.textContent = '$escapedCss';
            document.head.appendChild(style);
        })();
    """.trimIndent()
    Logger.d("AppWebView", "evaluateCss: $formattedJs")
    webViewNavigator.evaluateJavascript(formattedJs)
}

/**
 * Installs two hooks. The request hook only blocks URLs in the disallowed set. The loading hook
 * decides whether a navigation stays in the WebView or is handed to the UrlLauncher.
 */
fun configureNavigator(
    disallowedUrls: Set<String>,
    internalUrls: Set<String>,
    externalUrls: Set<String>,
    urlLauncher: UrlLauncher,
    scope: NavigatorScope
) {
    scope.shouldOverrideUrlRequest { request, webViewNavigator ->
        shouldOverrideDisallowedRequest(
            disallowedUrls = disallowedUrls,
            scope = this,
            request = request,
            webViewNavigator = webViewNavigator
        )
    }
    scope.shouldOverrideUrlLoading { request, webViewNavigator ->
        shouldOverrideUrlLoading(
            internalUrls = internalUrls,
            externalUrls = externalUrls,
            urlLauncher = urlLauncher,
            scope = this,
            request = request,
            webViewNavigator = webViewNavigator
        )
    }
}

/**
 * Denies the request when the URL matches any entry of disallowedUrls and allows it otherwise; an
 * empty set allows everything.
 */
fun shouldOverrideDisallowedRequest(
    disallowedUrls: Set<String>,
    scope: UrlOverrideScope,
    request: WebViewRequest,
    webViewNavigator: WebViewNavigator
): UrlOverrideResult {
    Logger.i("AppWebView", "shouldOverrideUrlRequest: " + request.url)
    val url: String = request.url
    var isDisallowed: Boolean = disallowedUrls.matchesUrl(url)
    Logger.d(
        "AppWebView",
        "shouldOverrideUrlRequest: isDisallowed: ${isDisallowed}, ${disallowedUrls}, Request: ${url},"
    )
    return if (isDisallowed) scope.deny() else scope.allow()
}

/**
 * Internal matches win over external ones, so a URL in both sets stays in the WebView. An external
 * match is opened through urlLauncher and its in-view load is denied; the second argument is true
 * for any URL starting with "http", which includes https. For example, "mailto:a@b" in the
 * external set gives openUrl(url, false) followed by deny. A URL in neither set loads normally.
 */
fun shouldOverrideUrlLoading(
    internalUrls: Set<String>,
    externalUrls: Set<String>,
    urlLauncher: UrlLauncher,
    scope: UrlOverrideScope,
    request: WebViewRequest,
    webViewNavigator: WebViewNavigator
): UrlOverrideResult {
    Logger.i("AppWebView", "shouldOverrideUrlLoading: url=" + request.url)
    val url: String = request.url
    val isInternal: Boolean = internalUrls.matchesUrl(url)
    val isExternal: Boolean = externalUrls.matchesUrl(url)
    Logger.d(
        "AppWebView",
        "shouldOverrideUrlLoading: isInternal: $isInternal, isExternal: $isExternal, $internalUrls, $externalUrls, Request: ${url},"
    )
    return when {
        isInternal -> scope.allow()
        isExternal -> {
            urlLauncher.openUrl(url, url.startsWith("http"))
            scope.deny()
        }

        else -> scope.allow()
    }
}

/**
 * Applies fixed choices first (debug log level, cache on, JavaScript on), then the cache, zoom and
 * user agent from config. It then installs Android settings, page callbacks, download hooks and
 * permission checks. appName is passed to the download setup's setUrl, and handleBlobDownload
 * later reads getUrl() as the Downloads subfolder.
 */
fun configureWebViewState(
    webSettings: WebViewSettings,
    isDebug: Boolean,
    statusBarPadding: PaddingValues,
    isLoading: MutableState<Boolean>,
    webViewNavigator: WebViewNavigator,
    coroutineScope: CoroutineScope,
    cssCode: WebViewCustomCode,
    jsCode: WebViewCustomCode,
    scrollState: ScrollState,
    error: MutableState<WebViewError?>,
    showNoInternet: MutableState<Boolean>,
    appName: String,
    downloadsConfig: WebViewDownloadsConfig,
    fileStore: FileStore,
    permission: WebViewPermission,
    permissionsController: PermissionsController,
    scope: WebViewStateScope
) {
    scope.setLogLevel(logLevel = LogSeverity.Debug)
    scope.setCacheEnabled(cacheEnabled = true)
    scope.setJavaScriptEnabled(javaScriptEnabled = true)
    scope.setCache(cache = webSettings.cache)
    scope.setZoom(zoom = webSettings.zoom)
    scope.setUserAgent(userAgent = webSettings.userAgent)
    scope.androidWebSettings {
        configureAndroidWebSettings(
            webSettings = webSettings,
            isDebug = isDebug,
            statusBarPadding = statusBarPadding,
            isLoading = isLoading,
            webViewNavigator = webViewNavigator,
            android = this
        )
    }
    // Start and finish both inject scripts and move the loading tracker; errors feed the overlay
    // state.
    scope.callbacks {
        onPageStarted { url ->
            handlePageStarted(
                webSettings = webSettings,
                coroutineScope = coroutineScope,
                cssCode = cssCode,
                webViewNavigator = webViewNavigator,
                jsCode = jsCode,
                isLoading = isLoading,
                scrollState = scrollState,
                url = url
            )
        }
        onPageFinished { url ->
            handlePageFinished(
                cssCode = cssCode,
                webViewNavigator = webViewNavigator,
                jsCode = jsCode,
                isLoading = isLoading,
                url = url
            )
        }
        onReceivedError { errorCode, webViewError ->
            handleReceivedError(
                webViewNavigator = webViewNavigator,
                error = error,
                showNoInternet = showNoInternet,
                errorCode = errorCode,
                webViewError = webViewError
            )
        }
    }
    // The download configuration is built with the same coroutine scope as the page callbacks, so
    // blob saves are tied to this composition's scope.
    scope.webDownloads {
        configure {
            configureDownloads(
                coroutineScope = coroutineScope,
                url = appName,
                downloadsConfig = downloadsConfig,
                fileStore = fileStore,
                download = this
            )
        }
    }
    // Fullscreen is handled in the common permission scope; audio, video and location are
    // configured in the Android-specific scope below.
    scope.webPermissions {
        fullscreen {
            configureFullscreenPermission(permission = permission, scope = this)
        }
    }
    scope.androidWebPermissions {
        configureAndroidPermissions(
            permission = permission,
            permissionsController = permissionsController,
            android = this
        )
    }
}

/**
 * Turns on DOM storage and database storage, sets pull-to-refresh from config, and sets the
 * spinner offsets only in debug; null is passed in release builds. With a top status bar padding
 * of 24.dp, debug gives start 24 and end 124, because the dp value is truncated to an Int.
 */
fun configureAndroidWebSettings(
    webSettings: WebViewSettings,
    isDebug: Boolean,
    statusBarPadding: PaddingValues,
    isLoading: MutableState<Boolean>,
    webViewNavigator: WebViewNavigator,
    android: WebSettingsScope
) {
    android.setDomStorage(value = true)
    android.setDatabase(value = true)
    val pullToRefresh: PullToRefreshSettings = android.pullToRefresh()
    pullToRefresh.setPullToRefresh(value = webSettings.pull2Refresh)
    pullToRefresh.setProgressViewOffsetScale(if (isDebug) true else null)
    pullToRefresh.setProgressViewOffsetStart(
        if (isDebug) statusBarPadding.calculateTopPadding().value.toInt() else null
    )
    pullToRefresh.setProgressViewOffsetEnd(
        if (isDebug) statusBarPadding.calculateTopPadding().value.toInt() + 100 else null
    )
    // Reads the tracker once, when the settings are built; later writes to isLoading are not
    // carried into refreshingState by this line.
    pullToRefresh.refreshingState().value = isLoading.value
    // The refresh action calls reloadOnPullToRefresh with the shared tracker, so a pull shows the
    // progress bar as well as the spinner.
    pullToRefresh.refreshAction(onRefresh = { reloadOnPullToRefresh(webViewNavigator, isLoading) })
}

/**
 * The tracker is set before the reload so the bar jumps to 0.1 at once instead of waiting for the
 * first progress report.
 */
fun reloadOnPullToRefresh(webViewNavigator: WebViewNavigator, isLoading: MutableState<Boolean>) {
    isLoading.value = true
    webViewNavigator.reload()
}

/**
 * Marks the page as loading and, when pull-to-refresh is on, scrolls the Compose scroll state to
 * 0; this runs in a coroutine because scrollTo suspends, and it happens even when url is null.
 * With a URL, it injects CSS and then the custom JS if each is allowed at the ON_PAGE_START stage.
 * It then always injects the bridge script and the settings script, logging what each returns.
 */
fun handlePageStarted(
    webSettings: WebViewSettings,
    coroutineScope: CoroutineScope,
    cssCode: WebViewCustomCode,
    webViewNavigator: WebViewNavigator,
    jsCode: WebViewCustomCode,
    isLoading: MutableState<Boolean>,
    scrollState: ScrollState,
    url: String?
) {
    isLoading.value = true
    if (webSettings.pull2Refresh) {
        coroutineScope.launch {
            scrollState.scrollTo(0)
        }
    }
    if (url == null) return
    val isCssAllowed: Boolean = cssCode.isAllowed(
        url = url,
        stage = PermissionStage.ON_PAGE_START
    )
    Logger.d(
        "AppWebView",
        "onPageStarted CSS permission request: " + url + ", " + "isAllowed: " + isCssAllowed + ", " + cssCode
    )
    if (isCssAllowed) evaluateCss(webViewNavigator, cssCode.code)
    val isJsAllowed = jsCode.isAllowed(url, PermissionStage.ON_PAGE_START)
    Logger.d(
        "AppWebView",
        "onPageStarted JS permission request: $url, isAllowed: $isJsAllowed, $jsCode"
    )
    if (isJsAllowed) {
        webViewNavigator.evaluateJavascript(jsCode.code)
    }
    webViewNavigator.evaluateJavascript(WebViewBridgeHandler.script) { result ->
        logStartedInjectedJs(result)
    }
    webViewNavigator.evaluateJavascript(
        AppSettingsStore.script,
        onResult = { result -> logStartedClipboard(result) }
    )
}

/**
 * Logs the value returned by the bridge script injected at page start.
 */
fun logStartedInjectedJs(result: String) {
    Logger.d("AppWebView", "AppWebView: onPageStarted printing js injected $result")
}

/**
 * Logs the value returned by the settings script injected at page start.
 */
fun logStartedClipboard(result: String) {
    Logger.d("AppWebView", "AppWebView: onPageStarted JsClipboard injected $result")
}

/**
 * Clears the tracker before the null check, so even a null URL lets the progress fall back to the
 * library's state. Otherwise it mirrors handlePageStarted at the ON_PAGE_FINISH stage: custom CSS
 * and JS only when allowed, then the bridge and settings scripts every time.
 */
fun handlePageFinished(
    cssCode: WebViewCustomCode,
    webViewNavigator: WebViewNavigator,
    jsCode: WebViewCustomCode,
    isLoading: MutableState<Boolean>,
    url: String?
) {
    isLoading.value = false
    Logger.d("AppWebView", "onPageFinished: $url")
    if (url == null) return
    val isCssAllowed: Boolean = cssCode.isAllowed(
        url = url,
        stage = PermissionStage.ON_PAGE_FINISH
    )
    Logger.d(
        "AppWebView",
        "onPageFinished CSS permission request: " + url + ", " + "isAllowed: " + isCssAllowed + ", " + cssCode
    )
    if (isCssAllowed) evaluateCss(
        webViewNavigator = webViewNavigator,
        css = cssCode.code
    )
    val isJsAllowed = jsCode.isAllowed(url, PermissionStage.ON_PAGE_FINISH)
    Logger.d(
        "AppWebView",
        "onPageFinished JS permission request: ${url}, ${"isAllowed: "}${isJsAllowed}${", "}${jsCode}"
    )
    if (isJsAllowed) {
        webViewNavigator.evaluateJavascript(jsCode.code)
    }
    webViewNavigator.evaluateJavascript(
        WebViewBridgeHandler.script,
        onResult = { result ->
            logFinishedInjectedJs(result)
        })
    webViewNavigator.evaluateJavascript(AppSettingsStore.script, onResult = {
            result ->
        logFinishedClipboard(result)
    })
}

/**
 * Logs the value returned by the bridge script injected at page finish.
 */
fun logFinishedInjectedJs(result: String) {
    Logger.d("AppWebView", "AppWebView: onPageFinished printing js injected $result")
}

/**
 * Logs the value returned by the settings script injected at page finish.
 */
fun logFinishedClipboard(result: String) {
    Logger.d("AppWebView", "AppWebView: onPageFinished JsClipboard injected $result")
}

/**
 * A null error is ignored and leaves any earlier error in place. Every non-null error is stored,
 * but only a description exactly equal to net::ERR_INTERNET_DISCONNECTED raises the flag and
 * replaces the page with about:blank. If the flag is already raised, a later error of another kind
 * replaces the details the overlay shows.
 */
fun handleReceivedError(
    webViewNavigator: WebViewNavigator,
    error: MutableState<WebViewError?>,
    showNoInternet: MutableState<Boolean>,
    errorCode: String?,
    webViewError: WebViewError?
) {
    if (webViewError == null) return
    error.value = webViewError
    Logger.e("AppWebView", "Received Error: $errorCode, $webViewError")
    if (webViewError.description == "net::ERR_INTERNET_DISCONNECTED") {
        showNoInternet.value = true
        webViewNavigator.loadUrl("about:blank")
    }
}

/**
 * The enabled, save and open switches all follow the single enabled value from config. The plain
 * download listener returns an allow or deny decision, and the blob listener saves the bytes
 * itself.
 */
fun configureDownloads(
    coroutineScope: CoroutineScope,
    url: String,
    downloadsConfig: WebViewDownloadsConfig,
    fileStore: FileStore,
    download: DownloadsScope
) {
    download.setUrl(url)
    download.setEnabled(value = downloadsConfig.enabled)
    download.setSaveEnabled(value = downloadsConfig.enabled)
    download.setOpenEnabled(value = downloadsConfig.enabled)
    download.setDownloadListener(callback = { requestUrl, contentDisposition, mimeType, contentLength ->
        shouldAllowDownload(
            downloadsConfig = downloadsConfig,
            url = requestUrl,
            contentDisposition = contentDisposition,
            mimeType = mimeType,
            contentLength = contentLength
        )
    })

    download.setBlobListener(
        callback = { requestUrl, mimeType, bytes, type ->
            handleBlobDownload(
                coroutineScope = coroutineScope,
                downloadsConfig = downloadsConfig,
                fileStore = fileStore,
                android = download,
                url = requestUrl,
                mimeType = mimeType,
                bytes = bytes,
                type = type
            )
        }
    )
}

/**
 * An empty list places no limit: the download is allowed when it matches no disallowed entry (or
 * that list is empty) and matches an allowed entry (or that list is empty). Both lists empty gives
 * true. A URL matching both lists gives false. The disposition, MIME type and length are only
 * logged.
 */
fun shouldAllowDownload(
    downloadsConfig: WebViewDownloadsConfig,
    url: String,
    contentDisposition: String,
    mimeType: String,
    contentLength: Long
): Boolean {
    Logger.d("AppWebView", "onRequest: $url, $contentDisposition, $mimeType, $contentLength")
    var isAllowed: Boolean = downloadsConfig.allowedUrls.matchesUrl(url)
    var isDisallowed: Boolean = downloadsConfig.disallowedUrls.matchesUrl(url)
    val isAllowedBool: Boolean =
        (downloadsConfig.disallowedUrls.isEmpty() || !isDisallowed) && (downloadsConfig.allowedUrls.isEmpty() || isAllowed)

    if (!isAllowedBool) {
        Logger.d("AppWebView", "downloading not allowed for $url")
    }
    return isAllowedBool
}

/**
 * Runs in the composition's coroutine scope, so it does nothing for a null URL and uses the same
 * allow and deny rule as shouldAllowDownload. The file name is the current epoch milliseconds,
 * with no extension. Off Android, the bytes go to fileStore.saveFile and nothing else happens. On
 * Android, the bytes are saved, and the message shown, only when canSaveToDownloads returns true;
 * otherwise nothing is saved and no message appears.
 */
fun handleBlobDownload(
    coroutineScope: CoroutineScope,
    downloadsConfig: WebViewDownloadsConfig,
    fileStore: FileStore,
    android: DownloadsScope,
    url: String?,
    mimeType: String,
    bytes: ByteArray,
    type: DownloadType
) {
    coroutineScope.launch {
        if (url == null) return@launch
        Logger.d(
            "AppWebView",
            "onBlobOrBase64Request: $url, $mimeType, ${bytes.size}, $type"
        )
        var isAllowed: Boolean = downloadsConfig.allowedUrls.matchesUrl(url)
        var isDisallowed: Boolean = downloadsConfig.disallowedUrls.matchesUrl(url)
        val isAllowedBool: Boolean =
            (downloadsConfig.disallowedUrls.isEmpty() || !isDisallowed) && (downloadsConfig.allowedUrls.isEmpty() || isAllowed)

        if (isAllowedBool) {
            val fileName: String = Clock.System.now().toEpochMilliseconds().toString()
            if (!isAndroid(currentPlatform())) {
                fileStore.saveFile(fileName, bytes)
                return@launch
            }
            val isSavingInDownloads: Boolean = canSaveToDownloads()
            if (isSavingInDownloads) {
                fileStore.saveToDownloads(
                    fileName = fileName,
                    folder = android.getUrl(),
                    bytes = bytes,
                    mimeType = mimeType
                )
                FileSaver.showSaved("File saved inside Downloads/" + android.getUrl())
            }
        } else {
            Logger.d("AppWebView", "downloading not allowed for $url")
            return@launch
        }
    }
}

/**
 * Enabled only when the permission list contains FULL_SCREEN. A null domain is refused; otherwise
 * the same empty-means-unlimited allow and deny rule decides, with no system permission request.
 */
fun configureFullscreenPermission(permission: WebViewPermission, scope: PermissionScope) {
    scope.setEnabled(value = permission.permissions.contains(WebViewPermissionType.FULL_SCREEN))
    scope.setCheck {
        val domain = it ?: return@setCheck false
        val isAllowed = permission.allowedDomains.matchesUrl(domain)
        val isDisallowed = permission.disallowedDomains.matchesUrl(domain)
        Logger.d(
            "AppWebView",
            "FullScreen permission request: $domain, isAllowed: $isAllowed, isDisallowed: $isDisallowed, $permission"
        )
        val isAllowedBool =
            (permission.disallowedDomains.isEmpty() || !isDisallowed) && (permission.allowedDomains.isEmpty() || isAllowed)
        isAllowedBool
    }
}

/**
 * Sets up the three Android media and location checks with the same controller, each mapped to its
 * own system permission.
 */
fun configureAndroidPermissions(
    permission: WebViewPermission,
    permissionsController: PermissionsController,
    android: AndroidWebPermissionsScope,
) {
    android.audio {
        configureAudioPermission(
            permission = permission,
            permissionsController = permissionsController,
            audio = this
        )
    }
    android.video {
        configureVideoPermission(
            permission = permission,
            permissionsController = permissionsController,
            video = this
        )
    }
    android.geo {
        configureGeoPermission(
            permission = permission,
            permissionsController = permissionsController,
            geo = this
        )
    }
}

/**
 * Enabled only when the list contains AUDIO. A null domain, a disallowed match, or a miss against
 * a non-empty allowed list returns false without asking the user. Only a domain that passes both
 * lists suspends on a RECORD_AUDIO request, and its result becomes the answer.
 */
fun configureAudioPermission(
    permission: WebViewPermission,
    permissionsController: PermissionsController,
    audio: PermissionScope
) {
    audio.setEnabled(permission.permissions.contains(WebViewPermissionType.AUDIO))
    audio.setCheck {
        val domain = it ?: return@setCheck false
        val isAllowed = permission.allowedDomains.matchesUrl(domain)
        val isDisallowed = permission.disallowedDomains.matchesUrl(domain)
        Logger.d(
            "AppWebView",
            "Audio permission request: $domain, isAllowed: ${isAllowed}, isDisallowed: ${isDisallowed}, $permission"
        )
        when {
            permission.disallowedDomains.isNotEmpty() && isDisallowed -> return@setCheck false
            permission.allowedDomains.isNotEmpty() && !isAllowed -> return@setCheck false
            else -> awaitPermissionOutcome(
                permissionsController = permissionsController,
                permission = Permission.RECORD_AUDIO
            )
        }
    }
}

/**
 * Same checks as audio, keyed on VIDEO, but a passing domain requests the CAMERA system
 * permission.
 */
fun configureVideoPermission(
    permission: WebViewPermission,
    permissionsController: PermissionsController,
    video: PermissionScope
) {
    video.setEnabled(value = permission.permissions.contains(WebViewPermissionType.VIDEO))
    video.setCheck(
        handler = {
            val domain = it ?: return@setCheck false
            val isAllowed: Boolean = permission.allowedDomains.matchesUrl(domain)
            val isDisallowed: Boolean = permission.disallowedDomains.matchesUrl(domain)
            Logger.d(
                "AppWebView",
                "Video permission request: $domain, isAllowed: ${isAllowed}, isDisallowed: ${isDisallowed}, $permission"
            )
            if (permission.disallowedDomains.isNotEmpty() && isDisallowed) {
                return@setCheck false
            } else if (permission.allowedDomains.isNotEmpty() && !isAllowed) {
                return@setCheck false
            } else {
                awaitPermissionOutcome(
                    permissionsController = permissionsController,
                    permission = Permission.CAMERA
                )
            }
        },
    )
}

/**
 * Same checks as audio, keyed on LOCATION, but a passing domain requests the LOCATION system
 * permission.
 */
fun configureGeoPermission(
    permission: WebViewPermission,
    permissionsController: PermissionsController,
    geo: PermissionScope
) {
    geo.setEnabled(value = permission.permissions.contains(WebViewPermissionType.LOCATION))
    geo.setCheck(
        handler = {
            val domain = it ?: return@setCheck false
            val isAllowed = permission.allowedDomains.matchesUrl(domain)
            val isDisallowed = permission.disallowedDomains.matchesUrl(domain)
            Logger.d(
                "AppWebView",
                "Location permission request: $domain, isAllowed: ${isAllowed}, isDisallowed: ${isDisallowed}, $permission"
            )
            when {
                permission.disallowedDomains.isNotEmpty() && isDisallowed -> return@setCheck false
                permission.allowedDomains.isNotEmpty() && !isAllowed -> return@setCheck false
                else -> awaitPermissionOutcome(
                    permissionsController = permissionsController,
                    permission = Permission.LOCATION
                )
            }
        },
    )
}

/**
 * Requests the permission; returns false when it is denied or the request fails. A cancellation
 * of the calling coroutine is rethrown.
 */
private suspend fun awaitPermissionOutcome(
    permissionsController: PermissionsController,
    permission: Permission
): Boolean {
    // The request returning normally counts as granted; any other exception is printed and turned
    // into false.
    return try {
        permissionsController.providePermission(permission)
        true
    } catch (e: CancellationException) {
        // This catch must come before the Exception catch: CancellationException is an Exception
        // subtype, so reversing them would turn a cancelled check into false and let the coroutine
        // carry on.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * Tags console messages from the page so they can be told apart from the app's own logs.
 */
fun logJsMessage(it: String) {
    Logger.d("AppWebView", "jsLog: $it")
}

/**
 * Reads the current URL at call time and passes it to urlLauncher.handleUrl; this is the first
 * lambda handed to WebViewBridgeHandler.
 */
fun notifyUrlError(
    urlLauncher: UrlLauncher,
    handle: WebViewHandle
) {
    urlLauncher.handleUrl(handle.currentUrl())
}

/**
 * The second bridge lambda; it reloads whatever page the navigator currently shows.
 */
fun reloadNavigator(navigator: WebViewNavigator) {
    navigator.reload()
}

/**
 * Fill the three callback slots of SessionStore; each discards its input and returns Unit.
 */
fun noopLongCallback(value: Long) = Unit
fun emptyResultFirst() = Unit
fun emptyResultSecond() = Unit

/**
 * Initializers for rememberSaveable: the no-internet flag starts false and the loading tracker
 * starts true.
 */
fun createFalseState() = mutableStateOf(value = false)
fun createTrueState() = mutableStateOf(value = true)
