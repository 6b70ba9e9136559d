/*
 * Sets up the root of the Compose UI. App puts the app name into a composition local, starts a
 * toast collector and renders the entry screen. One SnackbarHostState is shared. The collector
 * shows each toast through it, and MainApp exposes it to the screen tree through
 * LocalSnackbarHost, so screens and toasts use the same host. Toasts are collected only while the
 * lifecycle is at least STARTED.
 */
package app.clientapp

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import app.cliententry.ClientEntryScreen
import app.melrivan.LocalSnackbarHost
import app.melrivan.appNameLocal
import app.melrivan.debugLocal
import app.clienttoast.ToastMessageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun App(
    appName: String,
    clientId: String?
) {
    // remember keeps the same host across recompositions, so pending snackbars are not lost when
    // App recomposes.
    val snackbarHostState = androidx.compose.runtime.remember { SnackbarHostState() }

    CompositionLocalProvider(appNameLocal provides appName) {
        GlobalSideEffects(snackbarHostState)

        MainApp(
            snackbarHostState = snackbarHostState,
            clientId = clientId
        )
    }
}

@Composable
private fun GlobalSideEffects(
    snackbarHostState: SnackbarHostState
) {
    val coroutineScope = rememberCoroutineScope()
    val toastMessagesFlow = ToastMessageManager.toastMessagesFlow
    val lifecycleOwner = LocalLifecycleOwner.current

    // STARTED の間トーストを購読し、スナックバーとして表示する。
    LaunchedEffect(lifecycleOwner.lifecycle) {
        // Collection is cancelled when the lifecycle drops below STARTED and restarted when it
        // returns.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            withContext(Dispatchers.Main.immediate) {
                // Each toast gets its own coroutine from the remembered scope. showSnackbar
                // suspends until the snackbar closes, and this keeps it from blocking the next
                // toast. These coroutines are not cancelled by repeatOnLifecycle.
                toastMessagesFlow.collect { toast ->
                    coroutineScope.launch {
                        if (toast.clearPrevious && snackbarHostState.currentSnackbarData != null) {
                            snackbarHostState.currentSnackbarData?.dismiss()
                            // 閉じたスナックバーの終了を少し待つ。
                            kotlinx.coroutines.delay(100)
                        }

                        // A toast with clearPrevious and empty text therefore only dismisses the
                        // current snackbar and shows nothing new.
                        if (toast.text.isEmpty()) {
                            return@launch
                        }

                        val text = toast.text
                        // onNotified runs before display, not after the snackbar closes.
                        toast.onNotified()
                        val result = snackbarHostState.showSnackbar(
                            message = text,
                            actionLabel = null,
                            duration = SnackbarDuration.Short
                        )

                        when (result) {
                            SnackbarResult.Dismissed -> {}
                            SnackbarResult.ActionPerformed -> toast.onNotified()
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MainApp(
    snackbarHostState: SnackbarHostState,
    clientId: String?
) {
    // debugLocal is true for the whole screen tree below.
    CompositionLocalProvider(debugLocal provides true) {
        CompositionLocalProvider(LocalSnackbarHost provides snackbarHostState) {
            ClientEntryScreen(
                entryId = 2551,
                clientId = clientId
            )
        }
    }
}
