/*
 * Declares the serializable route keys of the two navigation stacks: one for full screens and one
 * for the screens embedded inside a full screen.
 */
package com.atriidev.appscommonpresentation.navigation

import androidx.navigation3.runtime.NavKey
import com.atriidev.commonclientdomain.components.screen.EmbeddedScreenConfig
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import kotlinx.serialization.Serializable

/** Routes of the root stack: the splash (Root) and full screens. */
@Serializable
sealed interface ClientScreens : NavKey {
    @Serializable
    data object Root : ClientScreens

    @Serializable
    data class WithId(val id: Int) : ClientScreens

    @Serializable
    data class WithConfig(val config: FullScreenConfig) : ClientScreens
}

/** Routes of a full screen's embedded stack. */
@Serializable
sealed interface EmbeddedScreens : NavKey {
    @Serializable
    data object Root : EmbeddedScreens

    @Serializable
    data class WithId(val id: Int) : EmbeddedScreens

    @Serializable
    data class WithConfig(val config: EmbeddedScreenConfig) : EmbeddedScreens
}
