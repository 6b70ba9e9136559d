/*
 * Reports keyboard visibility and height to the UI as a state flow.
 */
package keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** [height] is in dp. */
data class KeyboardState(val isVisible: Boolean = false, val height: Int = 0)

/** A desktop has no soft keyboard, so it never shows. */
class KeyboardController {
    /**
     * It is exposed as read-only and written nowhere, so it always holds the hidden state with
     * height 0.
     */
    val keyboardState: StateFlow<KeyboardState> = MutableStateFlow(KeyboardState())
}

@Composable
fun rememberKeyboardController(): KeyboardController = remember { KeyboardController() }
