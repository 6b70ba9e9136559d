// Stand-in for the web view library's permission hooks (a web renderer can't run here; see README).
package com.multiplatform.webview.webpermissions

class PermissionScope {
    private var enabled = false
    private var check: suspend (String?) -> Boolean = { false }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setCheck(handler: suspend (String?) -> Boolean) {
        check = handler
    }

    /** A page of [domain] asks for this permission: granted when enabled and the check passes. */
    suspend fun request(domain: String?): Boolean = enabled && check(domain)
}

class WebPermissionsScope {
    val fullscreen = PermissionScope()

    fun fullscreen(block: PermissionScope.() -> Unit) = fullscreen.block()
}

class AndroidWebPermissionsScope {
    val audio = PermissionScope()
    val video = PermissionScope()
    val geo = PermissionScope()

    fun audio(block: PermissionScope.() -> Unit) = audio.block()
    fun video(block: PermissionScope.() -> Unit) = video.block()
    fun geo(block: PermissionScope.() -> Unit) = geo.block()
}
