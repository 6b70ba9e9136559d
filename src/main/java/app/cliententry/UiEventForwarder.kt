/*
 * Collects the event flow into a VisibilityEventSetter until the flow completes or the calling
 * coroutine is cancelled.
 */
package app.cliententry

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import uievents.ClientEntryUiEvent

internal class UiEventForwarder(
    private val events: Flow<ClientEntryUiEvent>,
    private val visible: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        events.collect(VisibilityEventSetter(visible))
    }
}
