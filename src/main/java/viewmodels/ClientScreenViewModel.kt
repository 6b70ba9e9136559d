/*
 * Keeps one full screen's config in a StateFlow and turns navigation bar clicks into back-stack
 * changes. The root and embedded NavBackStacks are handed over through initRoute and
 * initEmbeddedRoute. Until then onEvent skips stack changes, though ConsistentNavigation still
 * moves the bar's selection. Navigation pushes onto the root stack, and ConsistentNavigation swaps
 * the embedded stack's top entry.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.atriidev.appscommonpresentation.navigation.EmbeddedScreens
import com.atriidev.appscommonpresentation.navigation.ClientScreens
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarClickEvent
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

sealed interface ClientScreenEvent {
    /** Opens the click's full screen on the root stack. */
    data class Navigation(val clickEvent: NavigationBarClickEvent) : ClientScreenEvent

    /** Keeps this full screen and shows the click's embedded screen inside it. */
    data class ConsistentNavigation(val clickEvent: NavigationBarClickEvent) : ClientScreenEvent
}

data class ClientScreenUiState(val config: FullScreenConfig)

/** One full screen: its config, with the navigation bar's selection, and its two back stacks. */
class ClientScreenViewModel(screen: FullScreenConfig) : ViewModel() {
    private val _uiState = MutableStateFlow(ClientScreenUiState(screen))
    val uiState: StateFlow<ClientScreenUiState> = _uiState.asStateFlow()

    /**
     * Null until the matching init call; a later call replaces the stack held.
     */
    private var rootStack: NavBackStack<NavKey>? = null
    private var embeddedStack: NavBackStack<NavKey>? = null

    fun initRoute(backStack: NavBackStack<NavKey>) {
        rootStack = backStack
    }

    fun initEmbeddedRoute(backStack: NavBackStack<NavKey>) {
        embeddedStack = backStack
    }

    fun onEvent(event: ClientScreenEvent) {
        when (event) {
            is ClientScreenEvent.Navigation ->
                event.clickEvent.fullScreen?.let { rootStack?.add(ClientScreens.WithConfig(it)) }

            is ClientScreenEvent.ConsistentNavigation -> {
                // A click without an embedded screen changes nothing, selection included.
                val target = event.clickEvent.embeddedScreen ?: return
                embeddedStack?.let { stack ->
                    // The clicked screen replaces the shown one, so back leaves the full screen.
                    stack.removeLastOrNull()
                    // On an empty stack removeLastOrNull does nothing, so the target simply
                    // becomes the only entry.
                    stack.add(EmbeddedScreens.WithConfig(target))
                }
                // update may rerun this lambda under contention, so it builds only from the state
                // passed in. With no navigation bar, that state is kept as it is.
                _uiState.update { state ->
                    val bar = state.config.navigationBar ?: return@update state
                    // Every item whose click event equals the clicked one is selected, and every
                    // other item is deselected.
                    val items = bar.items.map { it.copy(selected = it.clickEvent == event.clickEvent) }
                    state.copy(config = state.config.copy(navigationBar = bar.copy(items = items)))
                }
            }
        }
    }
}
