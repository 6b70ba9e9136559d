/*
 * Holds a reload flag in a state flow for the screen to observe and clear.
 */
package app.nointernet

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Carries the no-internet page's reload request to the screen that shows it. */
class NoInternetViewModel {
    private val reloadRequested = MutableStateFlow(false)
    val shouldReload: StateFlow<Boolean> = reloadRequested.asStateFlow()

    fun reload() = setShouldReload(true)

    /**
     * A state flow skips equal values, so the flag must go back to false before another true can
     * be seen.
     */
    fun setShouldReload(value: Boolean) {
        reloadRequested.value = value
    }
}
