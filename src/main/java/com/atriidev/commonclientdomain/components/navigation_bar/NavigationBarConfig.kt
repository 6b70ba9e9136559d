/*
 * Describes a navigation bar's items and what each click opens: either an embedded screen inside
 * the current full screen or a new full screen.
 */
package com.atriidev.commonclientdomain.components.navigation_bar

import com.atriidev.commonclientdomain.components.screen.EmbeddedScreenConfig
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import kotlinx.serialization.Serializable

@Serializable
data class NavigationBarConfig(
    val enabled: Boolean = true,
    val items: List<NavigationBarItemConfig> = emptyList(),
)

/**
 * label and clickEvent have no defaults, so an item missing either one fails to decode; selected
 * marks the highlighted item.
 */
@Serializable
data class NavigationBarItemConfig(
    val label: String,
    val selected: Boolean = false,
    val clickEvent: NavigationBarClickEvent,
)

/**
 * With [consistentNavigation] the click shows [embeddedScreen] inside the current full screen;
 * otherwise it opens [fullScreen] as a new full screen.
 */
@Serializable
data class NavigationBarClickEvent(
    val consistentNavigation: Boolean = false,
    val embeddedScreen: EmbeddedScreenConfig? = null,
    val fullScreen: FullScreenConfig? = null,
)
