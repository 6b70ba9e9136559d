/*
 * Builds the client app's two-level navigation UI in Compose. renderClientScreenRoot shows an
 * outer NavDisplay of ClientScreens keys, starting on the splash entry (Root) or on the mapped
 * initial screen, and the splash replaces itself with that screen when it navigates. A WithConfig
 * entry creates an inner back stack of EmbeddedScreens, gives both stacks to its own
 * ClientScreenViewModel from Koin, and passes the inner stack to clientScreenContent.
 * clientScreenContent collects the view model's UI state, lays out FullScreen chrome, turns
 * navigation-item clicks into events and renders embedded screens in a second NavDisplay, padded
 * by the edge-to-edge and navigation bar settings.
 */
package app.melrivan

import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.savedstate.serialization.SavedStateConfiguration
import com.atriidev.appscommonpresentation.navigation.ClientScreens
import com.atriidev.appscommonpresentation.navigation.EmbeddedScreens
import com.atriidev.commonclientdomain.components.app.InitialScreen
import com.atriidev.commonclientdomain.components.app.SplashScreenConfig
import com.atriidev.commonclientdomain.components.app.ThemeConfig
import mappers.isDarkTheme
import mappers.toClientScreen
import k0.a6_2
import viewmodels.ClientScreenEvent
import viewmodels.ClientScreenViewModel
import colors.fromHex
import logging.Logger
import themes.MaterialThemeHolder
import transitions.navPopTransitionSpec
import transitions.navPredictivePopTransitionSpec
import transitions.navTransitionSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.material3.SnackbarHostState
import app.melrivan.EmbeddedScreenKt.EdgeToEdgeLocal
import app.melrivan.EmbeddedScreenKt.LocalContentPadding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Static local, so providing a different value recomposes the whole provided subtree rather than
 * only its readers; defaults to false.
 */
val debugLocal = staticCompositionLocalOf {
    false
}

/**
 * Fallback name read by descendants when no ancestor provides one.
 */
val appNameLocal = staticCompositionLocalOf {
    "ClientApp"
}

/**
 * Defaults to null, so every reader must handle the case where no ancestor supplied a value.
 */
val nullProviderLocal = staticCompositionLocalOf<a6_2?> {
    null
}

/**
 * Null until an ancestor provides a host, so readers cannot assume a snackbar can be shown.
 */
val LocalSnackbarHost = staticCompositionLocalOf<SnackbarHostState?> {
    null
}

/** Whether pages may write to the clipboard through the bridge. */
val clipboardEnabledLocal = staticCompositionLocalOf {
    true
}

/**
 * A non-null appName overrides the web URL of every embedded screen opened from a WithConfig
 * entry.
 */
@Composable
fun renderClientScreenRoot(
    modifier: Modifier = Modifier,
    appName: String? = null,
    theme: ThemeConfig,
    initialScreen: InitialScreen,
    splashScreen: SplashScreenConfig,
) {

    // With the splash enabled the stack always starts on Root. With it disabled, an initial screen
    // that maps to null also falls back to Root, so the splash entry still appears.
    val initialRoute = if (splashScreen.enabled) {
        ClientScreens.Root
    } else {
        (initialScreen.toClientScreen() ?: ClientScreens.Root)
    }

    // Keyed on Unit, so it logs once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        Logger.debug(TAG_CL_SCREENS, "ClientScreenRoot: initialRoute: $initialRoute, ${splashScreen.enabled}")
    }

    // The key types are registered polymorphically so the stack can be saved and restored. A
    // ClientScreens key type missing from this module could not be serialized. initialRoute is
    // only used when no saved stack exists.
    val backStack = rememberNavBackStack(
        SavedStateConfiguration {
            serializersModule = SerializersModule {
                polymorphic(NavKey::class) {
                    subclass(ClientScreens.Root::class, ClientScreens.Root.serializer())
                    subclass(ClientScreens.WithId::class, ClientScreens.WithId.serializer())
                    subclass(ClientScreens.WithConfig::class, ClientScreens.WithConfig.serializer())
                }
            }
        },
        initialRoute
    )

    // The appearance setting decides dark mode, and the primary color is parsed from the theme's
    // hex string.
    MaterialThemeHolder(
        darkTheme = theme.appearance.isDarkTheme(),
        primaryColor = Color.fromHex(theme.primaryColor),
        dynamicColors = theme.dynamicColors,
    ) {
        // Back pops the top key. removeLastOrNull does nothing on an empty stack instead of
        // throwing. The decorators give each entry its own saveable state and ViewModelStore, so
        // an entry's view models are kept per key and dropped when it leaves the stack.
        NavDisplay(
            backStack = backStack,
            onBack = {
                backStack.removeLastOrNull()
            },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator(),
            ),
            transitionSpec = navTransitionSpec(),
            popTransitionSpec = navPopTransitionSpec(),
            predictivePopTransitionSpec = navPredictivePopTransitionSpec(),
            entryProvider = { key: NavKey ->
                when (key) {
                    is ClientScreens.Root -> {
                        NavEntry(
                            key = key,
                        ) {
                            // showLoading is fed from the splash config's edgeToEdge flag. If
                            // initialScreen maps to null, onNavigate leaves the splash on screen.
                            SplashScreen(
                                modifier = Modifier,
                                html = splashScreen.html,
                                backgroundColor = splashScreen.backgroundColor,
                                showLoading = splashScreen.edgeToEdge,
                                defaultTimeout = splashScreen.defaultTimeOut,
                                onNavigate = {
                                    val route = initialScreen.toClientScreen()
                                    if (route != null) {
                                        // The splash key is removed before the target is pushed,
                                        // so back from the target does not return to the splash.
                                        // removeLast throws on an empty list, and here the stack
                                        // still holds the splash entry that is running this
                                        // callback.
                                        backStack.removeLast()
                                        backStack.add(route)
                                    }
                                }
                            )
                        }
                    }

                    is ClientScreens.WithConfig -> {
                        NavEntry(
                            key = key,
                        ) {
                            // The screen config carried inside the key drives the embedded route
                            // and the view model parameters.
                            val screen = key.config

                            // The embedded stack starts on the screen's embedded config, with its URL replaced by appName when given
                            val embeddedRoute = EmbeddedScreens.WithConfig(
                                screen.embeddedScreen.copy(
                                    webConfig = screen.embeddedScreen.webConfig?.copy(
                                        url = appName ?: (screen.embeddedScreen.webConfig?.url ?: "")
                                    )
                                )
                            )
                            // Created once per outer entry and restored from saved state, so
                            // embeddedRoute only seeds it the first time. It uses its own
                            // serializer module for EmbeddedScreens keys.
                            val embeddedBackStack = rememberNavBackStack(
                                SavedStateConfiguration {
                                    serializersModule = SerializersModule {
                                        polymorphic(NavKey::class) {
                                            subclass(EmbeddedScreens.Root::class, EmbeddedScreens.Root.serializer())
                                            subclass(EmbeddedScreens.WithId::class, EmbeddedScreens.WithId.serializer())
                                            subclass(EmbeddedScreens.WithConfig::class, EmbeddedScreens.WithConfig.serializer())
                                        }
                                    }
                                },
                                embeddedRoute
                            )

                            // Resolved inside the entry, so the ViewModelStore decorator scopes it
                            // to this key, and the screen config is passed as its constructor
                            // parameter.
                            val viewModel = koinViewModel<ClientScreenViewModel> { parametersOf(screen) }

                            // Gives the view model the outer stack so it can push or pop client
                            // screens. Keyed on the stack instance, so it runs again only if that
                            // instance changes.
                            LaunchedEffect(backStack) {
                                viewModel.initRoute(backStack)
                            }

                            // Gives the view model the inner stack that clientScreenContent
                            // displays.
                            LaunchedEffect(embeddedBackStack) {
                                viewModel.initEmbeddedRoute(embeddedBackStack)
                            }

                            clientScreenContent(
                                modifier = Modifier,
                                viewModel = viewModel,
                                backStack = embeddedBackStack,
                            )
                        }
                    }

                    is ClientScreens.WithId -> {
                        // WithId keys are accepted but render empty content.
                        NavEntry(
                            key = key,
                        ) {
                        }
                    }

                    else -> throw RuntimeException("Unknown route...")
                }
            },
        )
    }
}

@Composable
fun clientScreenContent(
    modifier: Modifier = Modifier,
    viewModel: ClientScreenViewModel,
    backStack: NavBackStack<NavKey>,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // chrome and paddings below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A null edgeToEdge counts as false here.
    CompositionLocalProvider(
        EdgeToEdgeLocal provides (uiState.config.edgeToEdge == true)
    ) {
        // Clicks on an already selected item are ignored. Otherwise the item's
        // consistentNavigation flag picks which event type carries the click to the view model.
        FullScreen(
            modifier = modifier,
            config = uiState.config,
            onNavigationItemClick = { _, itemConfig ->
                if (!itemConfig.selected) {
                    viewModel.onEvent(
                        if (itemConfig.clickEvent.consistentNavigation)
                            ClientScreenEvent.ConsistentNavigation(itemConfig.clickEvent)
                        else
                            ClientScreenEvent.Navigation(itemConfig.clickEvent)
                    )
                }
            }
        ) { innerPaddings ->
            val expandNavBar =
                uiState.config.navigationBar?.enabled != true

            // When the navigation bar is missing or not enabled, no padding is kept. Otherwise
            // only the bottom inset from FullScreen is kept, so content stays above the bar but
            // can reach the top edge.
            val excludeChromePadding = if (expandNavBar)
                PaddingValues(0.dp)
            else PaddingValues(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = innerPaddings.calculateBottomPadding()
            )
            // For example, with insets top 24dp and bottom 80dp and an enabled bar, a non
            // edge-to-edge screen gets both insets. An edge-to-edge screen gets only bottom 80dp,
            // or 0dp if the bar is disabled.
            val webViewPadding = if (uiState.config.edgeToEdge != true) innerPaddings else excludeChromePadding

            // The full insets are provided regardless of mode, so edge-to-edge content can still
            // read and apply them itself.
            CompositionLocalProvider(
                LocalContentPadding provides innerPaddings
            ) {
                // Applies the padding chosen above and fills the height, so embedded entries
                // inherit the sized area.
                val screenModifier = Modifier
                    .then(
                        if (uiState.config.edgeToEdge != true) Modifier.padding(webViewPadding)
                        else Modifier.padding(excludeChromePadding)
                    )
                    .fillMaxHeight()

                // A separate set from the outer display, giving each embedded entry its own saved
                // state and ViewModelStore.
                val decorators = listOf(
                    rememberSaveableStateHolderNavEntryDecorator<NavKey>(),
                    rememberViewModelStoreNavEntryDecorator<NavKey>(),
                )

                // Back here pops only the inner stack, and removeLastOrNull leaves an empty stack
                // unchanged.
                NavDisplay(
                    backStack = backStack,
                    modifier = screenModifier,
                    entryDecorators = decorators,
                    transitionSpec = navTransitionSpec(),
                    popTransitionSpec = navPopTransitionSpec(),
                    predictivePopTransitionSpec = navPredictivePopTransitionSpec(),
                    onBack = { backStack.removeLastOrNull() },
                    entryProvider = { key: NavKey ->
                        when (key) {
                            is EmbeddedScreens.Root -> {
                                // Root and WithId embedded keys render nothing.
                                NavEntry(
                                    key = key,
                                ) {
                                }
                            }

                            is EmbeddedScreens.WithConfig -> {
                                NavEntry(
                                    key = key,
                                ) {
                                    val screen = key.config
                                    // Keyed on the config, so a different config restarts
                                    // EmbeddedScreen and discards its remembered state instead of
                                    // reusing it.
                                    key(screen) {
                                        EmbeddedScreen(
                                            modifier = Modifier.fillMaxHeight(),
                                            config = screen,
                                        )
                                    }
                                }
                            }

                            is EmbeddedScreens.WithId -> {
                                NavEntry(
                                    key = key,
                                ) {
                                }
                            }

                            else -> throw RuntimeException("Unknown route...")
                        }
                    }
                )
            }
        }
    }
}

/**
 * Log tag for the initial-route debug message above.
 */
private const val TAG_CL_SCREENS = "ClientScreens"
