/*
 * Converts config values into UI values: the initial screen into a route and the appearance into a
 * dark-theme flag.
 */
package mappers

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import com.atriidev.appscommonpresentation.navigation.ClientScreens
import com.atriidev.commonclientdomain.components.app.Appearance
import com.atriidev.commonclientdomain.components.app.InitialScreen

/** The route of the configured full screen, or null when none is configured. */
fun InitialScreen.toClientScreen(): NavKey? = fullScreen?.let { ClientScreens.WithConfig(it) }

/**
 * This is composable because SYSTEM asks Compose for the system's dark mode; LIGHT and DARK are
 * fixed.
 */
@Composable
fun Appearance.isDarkTheme(): Boolean = when (this) {
    Appearance.LIGHT -> false
    Appearance.DARK -> true
    Appearance.SYSTEM -> isSystemInDarkTheme()
}
