/*
 * Receives "page" bridge calls from the web page and runs the print or reload callback it was
 * built with. The companion script replaces window.print() so that the page's own print calls
 * arrive here. Any other params value does nothing.
 */
package app.bridge

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage

/** Bridge method "page": "print" and "reload" reach the two callbacks. */
class WebViewBridgeHandler(
    private val print: () -> Unit,
    private val reload: () -> Unit,
) : IJsMessageHandler {
    override fun methodName() = "page"

    override fun handle(message: JsMessage) {
        when (message.params) {
            "print" -> print()
            "reload" -> reload()
        }
    }

    companion object {
        /** Sends the page's window.print() through the bridge. */
        const val script = "window.print = function () { window.AppBridge.callNative('page', 'print'); };"
    }
}
