// Stand-in for the web view library's JavaScript bridge (a web renderer can't run here; see README).
package com.multiplatform.webview.jsbridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.multiplatform.webview.web.WebViewNavigator

/** A page's call window.AppBridge.callNative(methodName, params). */
data class JsMessage(val methodName: String, val params: String)

interface IJsMessageHandler {
    fun methodName(): String
    fun handle(message: JsMessage)
}

class WebViewJsBridge {
    private val handlers = mutableMapOf<String, IJsMessageHandler>()

    fun register(handler: IJsMessageHandler) {
        handlers[handler.methodName()] = handler
    }

    internal fun dispatch(message: JsMessage) {
        handlers[message.methodName]?.handle(message)
    }
}

@Composable
fun rememberWebViewJsBridge(navigator: WebViewNavigator): WebViewJsBridge = remember(navigator) { WebViewJsBridge() }

/** Receives the page's console messages. */
class SplashWebView(internal val onLog: (String) -> Unit)
