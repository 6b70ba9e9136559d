/*
 * UI and unit tests of the web view layer. AppWebView is rendered against a local page server
 * whose requests are logged, with a UrlLauncher that records URLs instead of opening them and a
 * FileStore rooted in a temporary folder. The page-hook, download, permission, splash and
 * URL-pattern helpers are called directly. Pages reach native code by calling
 * window.AppBridge.callNative(<name>, <params>) from button clicks.
 */
package app

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import app.bridge.WebViewBridgeHandler
import app.melrivan.SplashScreen
import app.webview.AppWebView
import app.webview.configureAndroidPermissions
import app.webview.configureFullscreenPermission
import app.webview.handlePageFinished
import app.webview.handlePageStarted
import app.webview.shouldAllowDownload
import bridges.AppSettingsStore
import browser.UrlLauncher
import com.atriidev.commonclientdomain.components.web_view.WebNoInternetScreen
import com.atriidev.commonclientdomain.components.web_view.WebViewConfig
import com.atriidev.commonclientdomain.components.web_view.WebViewCustomCode
import com.atriidev.commonclientdomain.components.web_view.WebViewDownloadsConfig
import com.atriidev.commonclientdomain.components.web_view.WebViewPermission
import com.atriidev.commonclientdomain.components.web_view.WebViewPermissionType
import com.atriidev.commonclientdomain.components.web_view.WebViewSettings
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.webpermissions.AndroidWebPermissionsScope
import com.multiplatform.webview.webpermissions.PermissionScope
import dev.icerock.moko.permissions.PermissionsControllerFactory
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.NoInternetScreenType
import model.PermissionStage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import splash.SplashViewModel
import storage.FileStore
import urls.matchesUrl

@OptIn(ExperimentalTestApi::class)
class WebViewTest {
    /**
     * Paths in arrival order, guarded because the server handles requests on its own threads.
     */
    private val requests = mutableListOf<String>()
    /**
     * Maps a path to its HTML body; a path without an entry gets a 404.
     */
    private val pages = mutableMapOf<String, String>()
    private val server = pageServer { exchange ->
        val path = exchange.requestURI.path
        synchronized(requests) { requests += path }
        // Holds the /slow reply for 1.5 s, so the loading indicator stays up long enough to be
        // seen.
        if (path == "/slow") Thread.sleep(1_500)
        pages[path]?.let { 200 to it } ?: (404 to "Not found")
    }
    /**
     * Records each URL the web view hands off instead of opening it.
     */
    private val launcher = object : UrlLauncher() {
        val opened = mutableListOf<String>()
        override fun openUrl(url: String, isHttp: Boolean) {
            opened += url
        }
    }
    private val files = tempDir()

    @After
    fun stopServer() = server.stop(0)

    /**
     * Renders AppWebView for config inside a Koin-backed Compose test and runs the test body in
     * that test's scope.
     */
    private fun webView(config: WebViewConfig, test: ComposeUiTest.() -> Unit) = withKoin {
        runComposeUiTest {
            setContent { AppWebView(config = config, fileStore = FileStore(files), urlLauncher = launcher) }
            test()
        }
    }

    /**
     * Substring match with a 10 s limit, since page loads go through a real server.
     */
    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    @Test
    fun internalLinksLoadExternalOnesOpenOutsideAndDisallowedRequestsAreDenied() {
        pages["/"] = """<p>First page</p><a href="/second">Second</a><a href="/private">Private</a>
            <a href="https://example.org/x">External</a>"""
        pages["/second"] = "<p>Second page</p>"
        pages["/private"] = "<p>Private page</p>"
        // "localhost" matches the page server's URLs because a match may end before the port's
        // colon. The disallowed pattern names the port, so only /private is cut out of the
        // internal set.
        val config = WebViewConfig(
            url = server.url + "/",
            internalUrls = setOf("localhost"),
            externalUrls = setOf("example.org"),
            disallowedUrls = setOf("localhost:${server.address.port}/private"),
        )
        webView(config) {
            waitFor("First page")
            onNodeWithText("External").performClick()
            // Neither click may reach the server: External goes to the launcher and Private is
            // denied.
            onNodeWithText("Private").performClick()
            // Lets both clicks be handled before Second is clicked, so the order of the request
            // log is settled.
            waitForIdle()
            onNodeWithText("Second").performClick()
            waitFor("Second page")
            assertEquals(listOf("https://example.org/x"), launcher.opened)
            // The log proves that /private was never requested and that the external link was not
            // loaded here.
            assertEquals(listOf("/", "/second"), requests)
        }
    }

    @Test
    fun customCodeIsInjectedAtItsStagesAndTheBridgeScriptsOnEveryPage() = runComposeUiTest {
        lateinit var navigator: WebViewNavigator
        // Only a navigator is composed; the page hooks below are called by hand with it, without a
        // web view.
        setContent { navigator = rememberWebViewNavigator() }
        val css = WebViewCustomCode("p { color: red; }", setOf(PermissionStage.ON_PAGE_START))
        // Runs only on page finish, and not on URLs matching other.test.
        val js = WebViewCustomCode("run();", setOf(PermissionStage.ON_PAGE_FINISH), disallowedUrls = setOf("other.test"))
        // Unconfined runs launched work at once inside the hook call, so scripts are recorded in
        // call order.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val bridgeScripts = listOf(WebViewBridgeHandler.script, AppSettingsStore.script)
        runOnIdle {
            for (url in listOf("https://site.test/", "https://other.test/")) {
                handlePageStarted(WebViewSettings(), scope, css, navigator, js, mutableStateOf(false), ScrollState(0), url)
                handlePageFinished(css, navigator, js, mutableStateOf(true), url)
            }
        }
        val scripts = navigator.evaluatedScripts
        // For site.test the CSS is injected first on page start, as a style element's text.
        assertTrue(scripts[0].contains("style.textContent = 'p { color: red; }'"))
        // Then come both bridge scripts, run(); and both bridge scripts again over the rest of
        // site.test's start and finish.
        assertEquals(bridgeScripts + "run();" + bridgeScripts, scripts.subList(1, 6))
        // other.test gets the CSS too, since only the JavaScript lists it as disallowed.
        assertTrue(scripts[6].contains("p { color: red; }"))
        // For other.test only the bridge scripts follow and run(); is skipped, so 1 + 5 + 1 + 4
        // gives the 11 scripts counted next.
        assertEquals(bridgeScripts + bridgeScripts, scripts.subList(7, 11))
        assertEquals(11, scripts.size)
    }

    @Test
    fun aDisconnectedPageShowsTheCustomNoInternetPageWhoseReloadReturnsToIt() {
        // A port nobody listens on yet, so the first load fails to connect.
        val port = freePort()
        // {errorDescription} is filled in with the load error, and the button reloads the page
        // through the bridge.
        val config = WebViewConfig(
            url = "http://localhost:$port/",
            noInternetScreen = WebNoInternetScreen(
                NoInternetScreenType.CUSTOM,
                """<p>Offline: {errorDescription}</p><button onclick="window.AppBridge.callNative('page', 'reload')">Try again</button>""",
            ),
        )
        webView(config) {
            // The refused connection must show as net::ERR_INTERNET_DISCONNECTED in the custom
            // page.
            waitFor("Offline: net::ERR_INTERNET_DISCONNECTED")
            // Only now is the same port served, so the reload must reach the original URL.
            val online = pageServer(port) { 200 to "<p>Back online</p>" }
            try {
                onNodeWithText("Try again").performClick()
                waitFor("Back online")
                waitUntilDoesNotExist(hasText("Offline", substring = true), 5_000)
            } finally {
                online.stop(0)
            }
        }
    }

    @Test
    fun downloadsFollowTheListsAndDataLinksAreSavedToAFile() {
        val allowAll = WebViewDownloadsConfig(enabled = true)
        // Enabled with no lists, any URL is allowed.
        assertTrue(shouldAllowDownload(allowAll, "https://a.test/f.pdf", "attachment", "application/pdf", 1))
        val lists = allowAll.copy(allowedUrls = setOf("a.test"), disallowedUrls = setOf("a.test/private"))
        assertTrue(shouldAllowDownload(lists, "https://a.test/f.pdf", "attachment", "application/pdf", 1))
        // A URL matching both lists is denied: the disallowed list wins.
        assertFalse(shouldAllowDownload(lists, "https://a.test/private/f.pdf", "attachment", "application/pdf", 1))
        // Once allowedUrls is set, an unlisted host is denied.
        assertFalse(shouldAllowDownload(lists, "https://b.test/f.pdf", "attachment", "application/pdf", 1))

        // A data: link carrying base64 text; clicking it must write the decoded text to a file.
        val note = Base64.getEncoder().encodeToString("A saved note".toByteArray())
        pages["/"] = """<p>Files</p><a href="data:text/plain;base64,$note">Note</a>"""
        webView(WebViewConfig(url = server.url + "/", downloadsConfig = allowAll)) {
            waitFor("Files")
            onNodeWithText("Note").performClick()
            // FileStore.saveFile writes under files/files, and listFiles gives null until that
            // folder exists, hence orEmpty.
            waitUntil(timeoutMillis = 5_000) { File(files, "files").listFiles().orEmpty().isNotEmpty() }
            assertEquals("A saved note", File(files, "files").listFiles()!!.single().readText())
        }
    }

    @Test
    fun permissionsFollowTheDomainListsAndTheDevice() = runBlocking {
        val permission = WebViewPermission(
            permissions = setOf(WebViewPermissionType.AUDIO, WebViewPermissionType.LOCATION),
            allowedDomains = setOf("meet.test"),
            disallowedDomains = setOf("blocked.meet.test"),
        )
        // Audio and location are the only types listed, so fullscreen is refused further down.
        val fullscreen = PermissionScope().also { configureFullscreenPermission(permission, it) }
        val device = AndroidWebPermissionsScope()
        configureAndroidPermissions(permission, PermissionsControllerFactory().createPermissionsController(), device)
        assertTrue(device.audio.request("meet.test"))
        assertTrue(device.geo.request("www.meet.test"))
        // blocked.meet.test also matches the allowed domain, but the disallowed entry wins.
        assertFalse(device.audio.request("blocked.meet.test"))
        assertFalse(device.geo.request("other.test"))
        // An unknown origin is refused, and so is video, which is not in the set.
        assertFalse(device.audio.request(null))
        assertFalse(device.video.request("meet.test"))
        assertFalse(fullscreen.request("meet.test"))
    }

    @Test
    fun thePagesBridgeCallsPrintReloadAndCopy() {
        pages["/"] = """<p>Bridge page</p>
            <button onclick="window.AppBridge.callNative('page', 'print')">Print</button>
            <button onclick="window.AppBridge.callNative('page', 'reload')">Reload</button>
            <button onclick="window.AppBridge.callNative('clipboard', 'Copied text')">Copy</button>"""
        webView(WebViewConfig(url = server.url + "/")) {
            waitFor("Bridge page")
            onNodeWithText("Print").performClick()
            // print hands the current page URL to the launcher instead of printing.
            assertEquals(listOf(server.url + "/"), launcher.opened)
            onNodeWithText("Reload").performClick()
            // A reload fetches / again, which makes the second logged request.
            waitUntil(timeoutMillis = 5_000) { synchronized(requests) { requests.size == 2 } }
            waitFor("Bridge page")
            onNodeWithText("Copy").performClick()
            // The clipboard call puts the text on the system clipboard, read back here through
            // AWT.
            assertEquals("Copied text", Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
        }
    }

    @Test
    fun theSplashPageSetsResetsAndEndsItsTimeoutThroughTheBridge() = withKoin {
        val viewModel = SplashViewModel()
        var ended = false
        fun button(label: String, params: String) =
            """<button onclick="window.AppBridge.callNative('session', '$params')">$label</button>"""
        runComposeUiTest {
            setContent {
                // A 60 s default keeps the timeout from ending the splash during the test, so only
                // setLoaded ends it.
                SplashScreen(
                    backgroundColor = "white",
                    showLoading = false,
                    html = button("Shorter", "setTimeout:1500") + button("Default", "resetTimeout") + button("Done", "setLoaded"),
                    defaultTimeout = 60_000,
                    viewModel = viewModel,
                    onNavigate = { ended = true },
                )
            }
            waitFor("Shorter")
            onNodeWithText("Shorter").performClick()
            // setTimeout:1500 replaces the current timeout with 1,500 ms.
            assertEquals(1_500L, viewModel.timeoutState().value)
            onNodeWithText("Default").performClick()
            // resetTimeout goes back to the defaultTimeout passed in.
            assertEquals(60_000L, viewModel.timeoutState().value)
            onNodeWithText("Done").performClick()
            // setLoaded ends the splash by calling onNavigate.
            waitUntil(timeoutMillis = 5_000) { ended }
        }
    }

    @Test
    fun theConfiguredIndicatorShowsWhileAPageLoads() {
        pages["/slow"] = "<p>Slow page</p>"
        webView(WebViewConfig(url = server.url + "/slow")) {
            // A progress indicator exposes ProgressBarRangeInfo in semantics, so any node with
            // that key counts.
            val indicator = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            waitUntilAtLeastOneExists(indicator, 5_000)
            waitFor("Slow page")
            waitUntilDoesNotExist(indicator, 5_000)
        }
    }

    @Test
    fun urlPatternsMatchFromTheStartAndAtAPartBoundary() {
        val patterns = setOf("example.com/docs", "https://shop.test", "*.cdn.test/img")
        // The pattern's host may gain leading labels, and the path may continue after /docs.
        assertTrue(patterns.matchesUrl("https://www.example.com/docs/a"))
        assertTrue(patterns.matchesUrl("EXAMPLE.com/docs"))
        assertTrue(patterns.matchesUrl("https://shop.test?q=1"))
        // Here * stands for the eu label.
        assertTrue(patterns.matchesUrl("http://eu.cdn.test/img/a.png"))
        // docsx continues the path past the pattern without a boundary.
        assertFalse(patterns.matchesUrl("https://example.com/docsx"))
        // example.com must be followed by a boundary, not by .evil.test.
        assertFalse(patterns.matchesUrl("https://example.com.evil.test/docs"))
        assertFalse(patterns.matchesUrl("http://shop.test"))
        assertFalse(emptySet<String>().matchesUrl("https://example.com"))
    }
}
