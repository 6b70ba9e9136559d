package com.atriidev.commonclientdomain.components.screen

import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarConfig
import com.atriidev.commonclientdomain.components.web_view.WebViewConfig
import domain.EmbeddedScreenType
import kotlinx.serialization.Serializable

/** A screen with an optional navigation bar around one embedded screen. */
@Serializable
data class FullScreenConfig(
    val embeddedScreen: EmbeddedScreenConfig,
    val edgeToEdge: Boolean? = null,
    val navigationBar: NavigationBarConfig? = null,
)

/** [webConfig] is read for [EmbeddedScreenType.WEB_VIEW] screens. */
@Serializable
data class EmbeddedScreenConfig(
    val type: EmbeddedScreenType,
    val webConfig: WebViewConfig? = null,
)
