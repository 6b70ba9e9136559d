/*
 * Splits each "session" bridge message into an action before the first colon and an argument after
 * it, then runs the matching splash callback.
 */
package bridges

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage

/**
 * Bridge method "session", for the splash page: "setTimeout:<ms>" sets its timeout,
 * "resetTimeout" restores the default and "setLoaded" ends it.
 */
class SessionStore(
    private val setTimeout: (Long) -> Unit,
    private val resetTimeout: () -> Unit,
    private val setLoaded: () -> Unit,
) : IJsMessageHandler {
    override fun methodName() = "session"

    override fun handle(message: JsMessage) {
        // With no colon, the whole text is the action. "setTimeout: 5000" calls setTimeout(5000);
        // a non-numeric value or an unknown action does nothing.
        val action = message.params.substringBefore(':')
        when (action) {
            "setTimeout" -> message.params.substringAfter(':').trim().toLongOrNull()?.let(setTimeout)
            "resetTimeout" -> resetTimeout()
            "setLoaded" -> setLoaded()
        }
    }
}
