/*
 * Holds one app-wide flow: FileSaver emits toast messages into it and App collects them as
 * snackbars.
 */
package app.clienttoast

import kotlinx.coroutines.flow.MutableSharedFlow

/** A message App shows as a snackbar. */
data class ToastMessage(
    val text: String,
    val clearPrevious: Boolean = false,
    val onNotified: () -> Unit = {},
)

object ToastMessageManager {
    val toastMessagesFlow = MutableSharedFlow<ToastMessage>(extraBufferCapacity = 16)
}
