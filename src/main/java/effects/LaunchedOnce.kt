/*
 * Runs a suspend block once each time the call enters the composition.
 */
package effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope

/** Runs [block] once while this call stays in the composition. */
@Composable
fun LaunchedOnce(block: suspend CoroutineScope.() -> Unit) {
    // The Unit key never changes, so recomposing does not restart block.
    LaunchedEffect(Unit, block)
}
