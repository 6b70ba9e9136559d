/*
 * Shared sizes; progress indicators are padded by 8 dp.
 */
package theme

import androidx.compose.ui.unit.dp

object Dimens {
    val progressIndicatorPadding = 8.dp
}
