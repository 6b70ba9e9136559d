/*
 * Moves UI event collection onto Dispatchers.Main.immediate and passes it to UiEventForwarder, so
 * the shared visibility flag is always written on the main thread.
 */
package app.cliententry

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import uievents.ClientEntryUiEvent

/** Collects UI events on the immediate main dispatcher. */
internal class UiEventCollector(
    private val events: Flow<ClientEntryUiEvent>,
    private val visible: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Immediate skips a redispatch when the caller is already on the main thread.
        kotlinx.coroutines.withContext(Dispatchers.Main.immediate) {
            UiEventForwarder(events, visible)(this)
        }
    }
}
