/*
 * Turns each ShowError event into setting the dialog flag to true.
 */
package app.cliententry

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import uievents.ClientEntryUiEvent

internal class VisibilityEventSetter(
    private val visible: MutableState<Boolean>,
) : FlowCollector<ClientEntryUiEvent> {
    override suspend fun emit(value: ClientEntryUiEvent) {
        if (value == ClientEntryUiEvent.ShowError) {
            visible.value = true
            return
        }
        // Any other event throws here, which ends the collecting coroutine.
        throw NoWhenBranchMatchedException()
    }
}
