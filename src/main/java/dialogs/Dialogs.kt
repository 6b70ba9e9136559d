/*
 * Two Material alert dialogs: one for a failed config load and one for a blocked app.
 */
package dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun ErrorDialog(onDismissRequest: () -> Unit, onActionRequest: () -> Unit) {
    // Close and a tap outside both call onDismissRequest; only Retry calls onActionRequest.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text("Something went wrong") },
        text = { Text("The app could not be loaded.") },
        confirmButton = { TextButton(onClick = onActionRequest) { Text("Retry") } },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Close") } },
    )
}

@Composable
fun AppBlockedDialog(onDismiss: () -> Unit) {
    // The single button and a tap outside both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("App blocked") },
        text = { Text("This app is not available.") },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
    )
}
