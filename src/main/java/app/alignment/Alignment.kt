/*
 * Maps a configured progress indicator position to a horizontally centred Compose alignment at the
 * top, middle or bottom.
 */
package app.alignment

import androidx.compose.ui.Alignment
import model.ProgressIndicatorPosition

fun ProgressIndicatorPosition.toAlignment(): Alignment = when (this) {
    ProgressIndicatorPosition.TOP -> Alignment.TopCenter
    ProgressIndicatorPosition.CENTER -> Alignment.Center
    ProgressIndicatorPosition.BOTTOM -> Alignment.BottomCenter
}
