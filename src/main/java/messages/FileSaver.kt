/*
 * Posts a saved-file toast that replaces earlier ones, using tryEmit so the caller never suspends.
 */
package messages

import app.clienttoast.ToastMessage
import app.clienttoast.ToastMessageManager

object FileSaver {
    /** Tells the user that a file was saved. */
    fun showSaved(text: String) {
        ToastMessageManager.toastMessagesFlow.tryEmit(ToastMessage(text, clearPrevious = true))
    }
}
