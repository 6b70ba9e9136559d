/*
 * Models the app config decoded from the config host's JSON, with theme, splash and initial screen
 * settings. Every field has a default, so missing fields take these values, and AppConfig() serves
 * as a placeholder before loading.
 */
package com.atriidev.commonclientdomain.components.app

import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import kotlinx.serialization.Serializable

/** The app config that the config host serves for one entry id. */
@Serializable
data class AppConfig(
    val id: Int = 0,
    val theme: ThemeConfig = ThemeConfig(),
    val initialScreen: InitialScreen = InitialScreen(),
    val splashScreen: SplashScreenConfig = SplashScreenConfig(),
)

/**
 * SYSTEM follows the desktop's dark mode, as isDarkTheme in mappers reads it.
 */
@Serializable
enum class Appearance { LIGHT, DARK, SYSTEM }

/** [primaryColor] is a hex colour such as "#6750A4". */
@Serializable
data class ThemeConfig(
    val appearance: Appearance = Appearance.SYSTEM,
    val primaryColor: String = "",
    val dynamicColors: Boolean = false,
)

/** The full screen the app opens on, shown after the splash when that is enabled. */
@Serializable
data class InitialScreen(
    val fullScreen: FullScreenConfig? = null,
)

/** [defaultTimeOut] is in milliseconds; [backgroundColor] is a colour name or a hex colour. */
@Serializable
data class SplashScreenConfig(
    val enabled: Boolean = false,
    val html: String = "",
    val backgroundColor: String? = null,
    val edgeToEdge: Boolean = false,
    val defaultTimeOut: Long = 3000,
)
