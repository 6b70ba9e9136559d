/*
 * Applies a Material 3 light or dark colour scheme to composable content, and can replace its
 * primary colour.
 */
package themes

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A light or dark Material scheme with [primaryColor] as its primary colour when given. A desktop
 * has no dynamic system colours, so [dynamicColors] leaves the scheme as it is.
 */
@Composable
fun MaterialThemeHolder(
    darkTheme: Boolean,
    primaryColor: Color?,
    dynamicColors: Boolean,
    content: @Composable () -> Unit,
) {
    // Both schemes start from the Material 3 defaults, so every colour other than primary stays at
    // its default.
    val scheme = if (darkTheme) darkColorScheme() else lightColorScheme()
    MaterialTheme(
        colorScheme = if (primaryColor == null) scheme else scheme.copy(primary = primaryColor),
        content = content,
    )
}
