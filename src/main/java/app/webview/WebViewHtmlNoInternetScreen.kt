/*
 * Shows a given HTML string in a WebView with JavaScript and DOM storage turned on, and registers
 * a JavaScript bridge handler built by Koin from two callbacks. The bridge's reload callback calls
 * the view model's reload, and the view model's shouldReload flag drives a call to onReload. Each
 * time that flag turns true, onReload runs once and the flag is set back to false.
 */
package app.webview

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.bridge.WebViewBridgeHandler
import logging.Logger
import app.nointernet.NoInternetViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewStateWithHTMLData

@Composable
fun WebViewHtmlNoInternetScreen(
    modifier: Modifier = Modifier,
    refreshAble: Boolean = false,
    onReload: () -> Unit,
    html: String,
    viewModel: NoInternetViewModel = koinInject(),
) {

    // Collected as State so that a change of the flag recomposes and restarts the effect keyed on
    // its value.
    val reloadFlag = viewModel.shouldReload.collectAsState()

    val webViewState = rememberWebViewStateWithHTMLData(html) {
        androidWebSettings {
            isJavaScriptEnabled = true
            domStorageEnabled = true
            // refreshAble only adds a minimum font size of 60 and overview mode; otherwise the
            // platform defaults stay.
            if (refreshAble) {
                minimumFontSize = 60
                loadWithOverviewMode = true
            }
        }
        isLoading = false
        isConnectable = false
    }

    // The bridge handler gets its print and reload callbacks as injection parameters.
    val callbacks = remember(viewModel) {
        {
            // The first lambda is the print callback and the second the reload callback.
            parametersOf(
                { Logger.log("TAG", "WebViewHtmlNoInternetScreen: can't print in no internet screen") },
                {
                    Logger.log("TAG", "WebViewHtmlNoInternetScreen: reload requested via bridge")
                    viewModel.reload()
                },
            )
        }
    }
    val bridgeHandler: WebViewBridgeHandler = koinInject(parameters = callbacks)

    // Setting the flag back to false re-keys this effect to false, where it only logs, so onReload
    // runs once per switch to true.
    LaunchedEffect(reloadFlag.value) {
        Logger.log("TAG", "WebViewHtmlNoInternetScreen: shouldReload: " + reloadFlag.value)
        if (reloadFlag.value) {
            onReload.invoke()
            viewModel.setShouldReload(false)
        }
    }

    val navigator = rememberWebViewNavigator()
    val jsBridge = rememberWebViewJsBridge(navigator)

    // Keyed on the remembered bridge, so the handler is registered once per bridge instance rather
    // than on every recomposition.
    LaunchedEffect(jsBridge) {
        jsBridge.register(bridgeHandler)
    }

    WebView(
        state = webViewState,
        modifier = modifier.fillMaxSize(),
        navigator = navigator,
        webViewJsBridge = jsBridge,
    )
}
