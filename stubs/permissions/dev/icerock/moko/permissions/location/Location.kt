// Stand-in for moko-permissions' location permission (see README).
package dev.icerock.moko.permissions.location

import dev.icerock.moko.permissions.Permission

val Permission.Companion.LOCATION: Permission get() = Permission("LOCATION")
