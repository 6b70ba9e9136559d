/*
 * Renders a configured Material navigation bar with a dot icon and a label for each item, and
 * reports clicks to the caller.
 */
package navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarConfig
import com.atriidev.commonclientdomain.components.navigation_bar.NavigationBarItemConfig

/** One item per configured item; a click calls [onItemSelected] with the item's index. */
@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    config: NavigationBarConfig,
    onItemSelected: (Int, NavigationBarItemConfig) -> Unit,
) {
    // A disabled bar composes nothing and so takes no space.
    if (!config.enabled) return
    androidx.compose.material3.NavigationBar(modifier) {
        // The index passed on is the item's position in config.items. Highlighting comes from each
        // item's selected flag, so a click changes it only after the caller supplies a new config.
        config.items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = item.selected,
                onClick = { onItemSelected(index, item) },
                // A plain dot in the item's content colour, which differs when it is selected.
                icon = { Box(Modifier.size(20.dp).background(LocalContentColor.current, CircleShape)) },
                label = { Text(item.label) },
            )
        }
    }
}
