package permission

import androidx.compose.runtime.Composable
import dev.icerock.moko.permissions.PermissionsController

/** A desktop window has no activity for the controller to bind to, so there is nothing to bind. */
@Composable
fun BindPermissionsEffect(controller: PermissionsController) = Unit

/** A desktop app may write to its Downloads folder without asking. */
fun canSaveToDownloads(): Boolean = true
