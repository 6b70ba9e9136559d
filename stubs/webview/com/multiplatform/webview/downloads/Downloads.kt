// Stand-in for the web view library's download hooks (a web renderer can't run here; see README).
package com.multiplatform.webview.downloads

enum class DownloadType { BLOB, BASE64 }

class WebDownloadsScope {
    internal val scope = DownloadsScope()

    fun configure(block: DownloadsScope.() -> Unit) = scope.block()
}

class DownloadsScope {
    private var folderUrl = ""
    internal var enabled = false
    internal var downloadListener: ((String, String, String, Long) -> Boolean)? = null
    internal var blobListener: ((String?, String, ByteArray, DownloadType) -> Unit)? = null

    fun setUrl(url: String) {
        folderUrl = url
    }

    fun getUrl(): String = folderUrl

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /** The stand-in saves and opens no attachments itself, so these two change nothing. */
    fun setSaveEnabled(value: Boolean) = Unit

    fun setOpenEnabled(value: Boolean) = Unit

    /** Asked (url, content disposition, MIME type, length) for each attachment; true allows it. */
    fun setDownloadListener(callback: (String, String, String, Long) -> Boolean) {
        downloadListener = callback
    }

    /** Gets (page url, MIME type, bytes, type) for each data: link the user opens. */
    fun setBlobListener(callback: (String?, String, ByteArray, DownloadType) -> Unit) {
        blobListener = callback
    }
}
