// Stand-in for the web view library's navigator (a web renderer can't run here; see README). It
// fetches pages itself and reports them through the state's callbacks as a renderer would.
package com.multiplatform.webview.web

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.multiplatform.webview.downloads.DownloadType
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.SplashWebView
import com.multiplatform.webview.jsbridge.WebViewJsBridge
import com.multiplatform.webview.navigation.NavigatorScope
import com.multiplatform.webview.navigation.UrlOverrideResult
import com.multiplatform.webview.navigation.UrlOverrideScope
import com.multiplatform.webview.navigation.WebViewRequest
import java.net.ConnectException
import java.net.URI
import java.net.URLDecoder
import java.net.UnknownHostException
import java.net.http.HttpClient
import java.net.http.HttpConnectTimeoutException
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

@Composable
fun rememberWebViewNavigator(block: NavigatorScope.() -> Unit = {}): WebViewNavigator =
    remember { WebViewNavigator(NavigatorScope().apply(block)) }

class WebViewNavigator internal constructor(private val overrides: NavigatorScope) {
    private val history = mutableListOf<String>()
    private var state: WebViewHandle? = null
    private var bridge: WebViewJsBridge? = null
    private var console: SplashWebView? = null
    private var scope: CoroutineScope? = null
    private var job: Job? = null

    /** The scripts handed to [evaluateJavascript], in order; the stand-in runs none of them. */
    val evaluatedScripts = mutableListOf<String>()

    internal fun attach(state: WebViewHandle, bridge: WebViewJsBridge?, console: SplashWebView?, scope: CoroutineScope) {
        this.state = state
        this.bridge = bridge
        this.console = console
        this.scope = scope
        loadUrl(state.url)
    }

    fun loadUrl(url: String) = start(url, push = true)

    fun reload() {
        history.lastOrNull()?.let { start(it, push = false) }
    }

    fun navigateBack() {
        if (history.size < 2) return
        history.removeLast()
        start(history.last(), push = false)
    }

    fun evaluateJavascript(script: String, onResult: ((String) -> Unit)? = null) {
        // onResult is never called; a real web view passes it the script's result.
        evaluatedScripts += script
    }

    /** The user clicks a link or button of the page. */
    internal fun click(action: WebAction) {
        // Bridge calls are found by matching callNative with quoted literals in onclick and href,
        // and javascript: links do nothing; a real page runs its script and may build the
        // arguments at run time.
        val call = BRIDGE_CALL.find(action.onclick + " " + action.href)
        val permission = permissionFor(action.onclick)
        when {
            call != null -> bridge?.dispatch(JsMessage(call.groupValues[1], call.groupValues[2]))
            // Asked on the click itself, picked by words in onclick, for the current page's host;
            // a browser asks when the script calls the API.
            permission != null -> scope?.launch {
                val granted = permission.request(state?.lastLoadedUrl?.let { runCatching { URI(it).host }.getOrNull() })
                console?.onLog("${action.onclick}: permission ${if (granted) "granted" else "denied"}")
            }
            action.href.startsWith("data:") -> openData(action.href)
            action.href.isEmpty() || action.href.startsWith("javascript:") -> Unit
            overrides.loadingOverride?.invoke(UrlOverrideScope, WebViewRequest(action.href), this) != UrlOverrideResult.Deny ->
                loadUrl(action.href)
        }
    }

    private fun permissionFor(onclick: String) = state?.settings?.let {
        when {
            "requestFullscreen" in onclick -> it.permissions.fullscreen
            "getUserMedia" in onclick && "video" in onclick -> it.devicePermissions.video
            "getUserMedia" in onclick -> it.devicePermissions.audio
            "geolocation" in onclick -> it.devicePermissions.geo
            else -> null
        }
    }

    private fun openData(href: String) {
        val downloads = state?.settings?.downloads?.scope ?: return
        if (!downloads.enabled) return
        val header = href.removePrefix("data:").substringBefore(',')
        val payload = href.substringAfter(',')
        val base64 = header.endsWith(";base64")
        val bytes = if (base64) Base64.getDecoder().decode(payload) else URLDecoder.decode(payload, Charsets.UTF_8).toByteArray()
        val mimeType = header.substringBefore(';').ifEmpty { "text/plain" }
        downloads.blobListener?.invoke(state?.lastLoadedUrl, mimeType, bytes, if (base64) DownloadType.BASE64 else DownloadType.BLOB)
    }

    private fun start(url: String, push: Boolean) {
        job?.cancel()
        job = scope?.launch { load(url, push) }
    }

    private suspend fun load(url: String, push: Boolean) {
        val state = state ?: return
        if (overrides.requestOverride?.invoke(UrlOverrideScope, WebViewRequest(url), this) == UrlOverrideResult.Deny) {
            console?.onLog("Request to $url denied")
            return
        }
        state.loadingState = LoadingState.Loading(0.1f)
        val result = runCatching {
            when {
                state.html != null && url == state.url -> null to state.html
                url == "about:blank" -> null to ""
                else -> fetch(url, state.settings.agent).let { it to it.body().decodeToString() }
            }
        }
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val response = result.getOrNull()?.first
        val disposition = response?.headers()?.firstValue("Content-Disposition")?.orElse(null)
        if (response != null && disposition?.startsWith("attachment") == true) {
            val mimeType = response.headers().firstValue("Content-Type").orElse("application/octet-stream")
            // The whole body is fetched before the listener is asked and is saved nowhere;
            // Android's listener gets the length from headers before any download.
            val allowed = state.settings.downloads.scope.let { it.enabled && it.downloadListener?.invoke(url, disposition, mimeType, response.body().size.toLong()) == true }
            console?.onLog("Download of $url ${if (allowed) "allowed" else "refused"}")
            state.loadingState = LoadingState.Finished
            return
        }
        if (push) history += url
        state.lastLoadedUrl = url
        val callbacks = state.settings.callbacks
        callbacks.pageStarted(url)
        result.onSuccess { (_, html) ->
            state.loadingState = LoadingState.Loading(0.8f)
            val document = Jsoup.parse(html, url)
            val actions = document.select("a[href], button, [onclick]").map {
                WebAction(it.text().ifBlank { it.attr("href") }, it.absUrl("href").ifEmpty { it.attr("href") }, it.attr("onclick"))
            }
            // The text leaves out the links and buttons, which show apart from it.
            document.select("a[href], button").remove()
            state.page = WebPage(document.title(), document.body().text(), actions)
        }.onFailure { e ->
            state.page = null
            val offline = e is ConnectException || e is UnknownHostException || e is HttpConnectTimeoutException
            val error = if (offline) WebViewError(-2, "net::ERR_INTERNET_DISCONNECTED") else WebViewError(-1, "net::ERR_FAILED: $e")
            callbacks.receivedError(error.code.toString(), error)
        }
        state.loadingState = LoadingState.Finished
        callbacks.pageFinished(url)
    }

    private suspend fun fetch(url: String, userAgent: String?): HttpResponse<ByteArray> = withContext(Dispatchers.IO) {
        val request = HttpRequest.newBuilder(URI(url)).apply { userAgent?.let { header("User-Agent", it) } }.build()
        client.send(request, HttpResponse.BodyHandlers.ofByteArray())
    }

    private companion object {
        /**
         * No cookie handler is set, so cookies are not kept between requests as a web view keeps
         * them.
         */
        val client: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
        val BRIDGE_CALL = Regex("""callNative\(\s*['"]([^'"]+)['"]\s*(?:,\s*['"]([^'"]*)['"])?""")
    }
}
