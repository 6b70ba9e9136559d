/*
 * Holds the splash page's loading flag and timeout as state flows, plus a default timeout that
 * resetTimeout restores.
 */
package splash

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The splash's timeout in milliseconds and whether its page has finished loading. */
class SplashViewModel {
    private val loading = MutableStateFlow(false)
    private val timeout = MutableStateFlow(0L)
    private var defaultTimeout = 0L

    fun isLoadingState(): StateFlow<Boolean> = loading.asStateFlow()
    fun timeoutState(): StateFlow<Long> = timeout.asStateFlow()

    fun setLoading(value: Boolean) {
        loading.value = value
    }

    fun setTimeout(value: Long) {
        timeout.value = value
    }

    fun setDefault(value: Long) {
        defaultTimeout = value
    }

    /**
     * Copies the stored default: after setDefault(3000) and setTimeout(8000), this sets the
     * timeout back to 3000.
     */
    fun resetTimeout() {
        timeout.value = defaultTimeout
    }
}
