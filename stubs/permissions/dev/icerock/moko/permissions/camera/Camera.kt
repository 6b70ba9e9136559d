// Stand-in for moko-permissions' camera permission (see README).
package dev.icerock.moko.permissions.camera

import dev.icerock.moko.permissions.Permission

val Permission.Companion.CAMERA: Permission get() = Permission("CAMERA")
