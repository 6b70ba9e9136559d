// Stand-in for the web view library's renderer (a web renderer can't run here; see README). It
// renders no HTML and runs no JavaScript: it shows a page's text and its links and buttons.
package com.multiplatform.webview.web

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.multiplatform.webview.jsbridge.SplashWebView
import com.multiplatform.webview.jsbridge.WebViewJsBridge
import com.multiplatform.webview.settings.WebViewStateScope

sealed class LoadingState {
    data object Initializing : LoadingState()
    data class Loading(val progress: Float) : LoadingState()
    data object Finished : LoadingState()
}

data class WebViewError(val code: Int, val description: String)

/** A page's title and text, and the links and buttons in it. */
internal class WebPage(val title: String, val text: String, val actions: List<WebAction>)

internal class WebAction(val label: String, val href: String, val onclick: String)

/** The web view's state: the page at [url], or the HTML [html] shown under that URL. */
class WebViewHandle internal constructor(internal val url: String, internal val html: String?) {
    val settings = WebViewStateScope()
    var loadingState: LoadingState by mutableStateOf(LoadingState.Initializing)
        internal set
    internal var page: WebPage? by mutableStateOf(null)
    internal var lastLoadedUrl: String? = null

    fun currentUrl(): String? = lastLoadedUrl
}

@Composable
fun rememberSaveableWebViewState(url: String, builder: WebViewStateScope.() -> Unit): WebViewHandle =
    remember(url) { WebViewHandle(url, null).apply { settings.builder() } }

@Composable
fun rememberWebViewStateWithHTMLData(
    data: String,
    baseUrl: String? = null,
    builder: WebViewStateScope.() -> Unit = {},
): WebViewHandle = remember(data, baseUrl) { WebViewHandle(baseUrl ?: "about:blank", data).apply { settings.builder() } }

/** The stand-in has no back presses of its own, so [captureBackPresses] changes nothing. */
@Composable
fun WebView(
    state: WebViewHandle,
    modifier: Modifier = Modifier,
    captureBackPresses: Boolean = true,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    webViewJsBridge: WebViewJsBridge? = null,
    jsLogHandler: SplashWebView? = null,
) {
    val scope = rememberCoroutineScope()
    LaunchedEffect(state, navigator) { navigator.attach(state, webViewJsBridge, jsLogHandler, scope) }
    val refresh = state.settings.webSettings.pullToRefresh()
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        if (refresh.enabled) TextButton(onClick = refresh.onRefresh) { Text("Refresh") }
        val page = state.page ?: return@Column
        if (page.title.isNotBlank()) Text(page.title, style = MaterialTheme.typography.titleLarge)
        Text(page.text)
        // Links and buttons follow all the text rather than sitting where the page puts them, and
        // images, forms and styles are not shown.
        page.actions.forEach { action -> TextButton(onClick = { navigator.click(action) }) { Text(action.label) } }
    }
}
