/*
 * UI tests that render the root client screen and walk one route through a three-item navigation
 * bar, with and without a splash, plus colour parsing checks. screens drives that route and sends
 * back presses through a DirectNavigationEventInput added to the composition's navigation event
 * dispatcher.
 */
package app

import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.remember
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import app.melrivan.renderClientScreenRoot
import colors.byName
import colors.fromHex
import com.atriidev.commonclientdomain.components.app.InitialScreen
import com.atriidev.commonclientdomain.components.app.SplashScreenConfig
import com.atriidev.commonclientdomain.components.app.ThemeConfig
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarClickEvent
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarConfig
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarItemConfig
import com.atriidev.commonclientdomain.components.screen.EmbeddedScreenConfig
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import domain.EmbeddedScreenType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ScreensTest {
    private val custom = EmbeddedScreenConfig(EmbeddedScreenType.CUSTOM)
    /**
     * A WEB_VIEW embedded screen without a web view config, which shows a prompt instead of a
     * page.
     */
    private val noWebConfig = EmbeddedScreenConfig(EmbeddedScreenType.WEB_VIEW)
    private val comingSoon = hasText("Custom Ui Coming Soon", substring = true)
    /**
     * Other's click carries a full screen without a navigation bar, so the bar's labels are gone
     * while that screen is on top.
     */
    private val barScreen = FullScreenConfig(
        embeddedScreen = custom,
        navigationBar = NavigationBarConfig(
            items = listOf(
                NavigationBarItemConfig("Custom", true, NavigationBarClickEvent(true, embeddedScreen = custom)),
                NavigationBarItemConfig("Web", false, NavigationBarClickEvent(true, embeddedScreen = noWebConfig)),
                NavigationBarItemConfig("Other", false, NavigationBarClickEvent(fullScreen = FullScreenConfig(custom))),
            )
        ),
    )

    /**
     * Waits for the splash only when splash.enabled is set; the no-splash test passes the default
     * config.
     */
    private fun screens(splash: SplashScreenConfig = SplashScreenConfig()) = withKoin {
        runComposeUiTest {
            val back = DirectNavigationEventInput()
            setContent {
                val dispatcher = LocalNavigationEventDispatcherOwner.current!!.navigationEventDispatcher
                // remember adds the input once rather than on every recomposition. Calling
                // backCompleted on it then acts as a finished back gesture.
                remember { dispatcher.addInput(back) }
                renderClientScreenRoot(
                    theme = ThemeConfig(primaryColor = "#00695C"),
                    initialScreen = InitialScreen(barScreen),
                    splashScreen = splash,
                )
            }
            if (splash.enabled) {
                waitUntilAtLeastOneExists(hasText("Splash page"), 5_000)
                // Moving the test clock 500 ms past the splash timeout ends the splash without
                // real waiting, for example 2,500 ms for the 2,000 ms timeout below.
                mainClock.advanceTimeBy(splash.defaultTimeOut + 500)
            }
            waitUntilAtLeastOneExists(comingSoon, 5_000)
            onNodeWithText("Web").performClick()
            waitUntilAtLeastOneExists(hasText("Please provide a web config"), 5_000)
            // The selection must have moved from Custom to the clicked item.
            onNodeWithText("Web").assertIsSelected()
            onNodeWithText("Other").performClick()
            waitUntilDoesNotExist(hasText("Web"), 5_000)
            // runOnIdle lets pending composition settle before the back is sent; this back pops
            // the pushed full screen.
            runOnIdle { back.backCompleted() }
            waitUntilAtLeastOneExists(hasText("Web"), 5_000)
            // The splash was replaced, so back has no screen to return to.
            runOnIdle { back.backCompleted() }
            // Gives any back handling or animation clock time to play out before checking that the
            // bar is still shown.
            mainClock.advanceTimeBy(1_000)
            waitUntilAtLeastOneExists(hasText("Web"), 5_000)
        }
    }

    @Test
    fun theSplashEndsOnItsTimeoutAndTheInitialScreenReplacesIt() =
        screens(SplashScreenConfig(enabled = true, html = "<p>Splash page</p>", defaultTimeOut = 2_000))

    @Test
    fun withoutASplashTheBarSwitchesEmbeddedScreensAndOpensFullScreens() = screens()

    @Test
    fun coloursComeFromHexOrNames() {
        // Six hex digits get full alpha, eight digits carry alpha first, and the # is optional.
        // Five digits fit neither form and give null.
        assertEquals(Color(0xFF00695C), Color.fromHex("#00695C"))
        assertEquals(Color(0x8000695C), Color.fromHex("8000695C"))
        assertNull(Color.fromHex("#0695C"))
        // Surrounding spaces are trimmed before the lookup, and unknown names give null.
        assertEquals(Color.White, Color.byName(" White "))
        assertNull(Color.byName("no colour"))
    }
}
