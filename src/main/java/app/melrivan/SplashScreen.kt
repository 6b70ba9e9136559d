/*
 * Shows an HTML splash page in a WebView and calls onNavigate once the view model's loading flag
 * turns true. The flag turns true when the timeout runs out or when the third callback handed to
 * SessionStore fires, and that store is registered on the page's JS bridge. The timeout starts at
 * defaultTimeout, and the first two callbacks can change it or reset it.
 */
package app.melrivan

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.retain.retain
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import bridges.AppSettingsStore
import bridges.SessionStore
import colors.byName
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewStateWithHTMLData
import kotlinx.coroutines.delay
import logging.Logger
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import splash.SplashViewModel
import com.multiplatform.webview.jsbridge.SplashWebView

private const val TAG = "ClientSplashScreen"

@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
    backgroundColor: String?,
    showLoading: Boolean,
    html: String,
    fromEditor: Boolean = false,
    defaultTimeout: Long,
    viewModel: SplashViewModel = koinInject(),
    onNavigate: () -> Unit
) {
    // A true value here is what triggers onNavigate below, even though it comes from
    // isLoadingState.
    val shouldNavigate by viewModel.isLoadingState().collectAsState()
    val timeout by viewModel.timeoutState().collectAsState()
    val navigator = rememberWebViewNavigator()
    val scope = rememberCoroutineScope()
    // retain keeps a single log sink instance instead of building a new one on each recomposition.
    val logSink = retain {
        SplashWebView { Logger.debug(TAG, "log: $it") }
    }
    val isPreview = LocalInspectionMode.current
    val appSettings = koinInject<AppSettingsStore>(parameters = { parametersOf(isPreview) })
    // Koin parameters are positional, so these three callbacks must stay in the order the store's
    // definition reads them: set timeout, reset timeout, mark loaded.
    val sessionStore = koinInject<SessionStore>(
        parameters = {
            parametersOf(
                { value: Long ->
                    Logger.debug(TAG, "SplashScreen: setTimeOut changing from $timeout to $value")
                    viewModel.setTimeout(value)
                },
                { viewModel.resetTimeout() },
                { viewModel.setLoading(true) },
            )
        }
    )
    val webViewState = rememberWebViewStateWithHTMLData(html, "https://splashscreen.client") {
        androidWebSettings {
            isJavaScriptEnabled = true
            domStorageEnabled = true
            // The editor preview shrinks text to 60 percent and loads the page in overview mode so
            // more of it fits.
            if (fromEditor) {
                textZoom = 60
                loadWithOverviewMode = true
            }
        }
        isLoading = false
        isConnectable = false
    }

    val jsBridge = rememberWebViewJsBridge(navigator)

    val bgColor = Color.byName(backgroundColor)
    // byName returning null, for example when backgroundColor is null, falls back to the theme
    // background.
    val bg = bgColor ?: MaterialTheme.colorScheme.background

    // Clears the flag on the first composition, so a later setLoading(true) is what ends the
    // splash.
    LaunchedEffect(key1 = Unit) {
        viewModel.setLoading(false)
    }

    // A new defaultTimeout replaces both the running timeout and the stored default.
    LaunchedEffect(key1 = defaultTimeout) {
        Logger.info(TAG, "SplashScreen: defaultTimeoutChanged $defaultTimeout")
        viewModel.setTimeout(defaultTimeout)
        viewModel.setDefault(defaultTimeout)
    }

    // Waits 100 ms plus timeout, then ends the splash as the page's setLoaded does; a change to
    // either key cancels the pending wait and starts over.
    LaunchedEffect(key1 = timeout, key2 = defaultTimeout) {
        delay(100)
        Logger.debug(TAG, "LaunchedEffect timeoutChanged $timeout, default $defaultTimeout")
        delay(timeout)
        viewModel.setLoading(true)
    }

    LaunchedEffect(key1 = shouldNavigate) {

        Logger.info(TAG, "SplashScreen: shouldNavigate: $shouldNavigate, fromEditor: $fromEditor")

        // In the editor, navigation waits 100 ms, and a change of shouldNavigate during that wait
        // cancels the pending call.
        if (fromEditor) {
            delay(100)
        }

        if (shouldNavigate) {
            onNavigate()
        }
    }

    // Both stores are registered once for each bridge instance.
    LaunchedEffect(key1 = jsBridge) {
        jsBridge.register(appSettings)
        jsBridge.register(sessionStore)
    }

    Scaffold(
        containerColor = bg,
    ) { innerPaddings ->
        WebView(
            state = webViewState,
            modifier = modifier
                .fillMaxSize()
                .then(if (!fromEditor && !showLoading) Modifier.padding(innerPaddings) else Modifier),
            captureBackPresses = false,
            navigator = navigator,
            webViewJsBridge = jsBridge,
            logSink,
        )
    }
}
