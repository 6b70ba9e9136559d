/*
 * Hands URLs to the desktop's default browser through java.awt.Desktop and logs the ones it cannot
 * open.
 */
package browser

import java.awt.Desktop
import java.net.URI
import logging.Logger

/** Opens URLs outside the app. */
open class UrlLauncher {
    /** Opens an http(s) [url] in the desktop's browser when it has one; otherwise logs it. */
    open fun openUrl(url: String, isHttp: Boolean) {
        if (isHttp && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url))
        } else {
            Logger.i("UrlLauncher", "No browser opens $url")
        }
    }

    /** Opens the page at [url] in the browser, where it can be printed. */
    open fun handleUrl(url: String?) {
        // startsWith("http") accepts both http and https; a null url is ignored.
        if (url != null) openUrl(url, url.startsWith("http"))
    }
}
