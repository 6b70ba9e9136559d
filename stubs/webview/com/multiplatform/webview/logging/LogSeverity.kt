// Stand-in for the web view library's log levels (a web renderer can't run here; see README).
package com.multiplatform.webview.logging

enum class LogSeverity { Debug }
