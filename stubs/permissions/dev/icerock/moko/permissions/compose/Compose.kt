// Stand-in for moko-permissions' Compose factory (see README).
package dev.icerock.moko.permissions.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.icerock.moko.permissions.PermissionsControllerFactory

@Composable
fun rememberPermissionsControllerFactory(): PermissionsControllerFactory = remember { PermissionsControllerFactory() }
