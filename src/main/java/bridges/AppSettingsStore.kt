/*
 * Lets web pages write to the system clipboard. The companion script sends every
 * navigator.clipboard.writeText call to the "clipboard" bridge method, and the handler copies the
 * text only when enabled.
 */
package bridges

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import logging.Logger

/** Bridge method "clipboard": copies the page's text to the clipboard when [clipboardEnabled]. */
class AppSettingsStore(private val clipboardEnabled: Boolean) : IJsMessageHandler {
    override fun methodName() = "clipboard"

    override fun handle(message: JsMessage) {
        if (!clipboardEnabled) {
            Logger.i("AppSettingsStore", "clipboard is disabled here")
            return
        }
        // The text is copied as it arrives, with no clipboard owner to be told when it is
        // replaced.
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(message.params), null)
    }

    companion object {
        /** Sends the page's clipboard writes through the bridge. */
        const val script = "navigator.clipboard.writeText = function (text) {" +
            " window.AppBridge.callNative('clipboard', String(text)); return Promise.resolve(); };"
    }
}
