// Stand-in for moko-permissions' microphone permission (see README).
package dev.icerock.moko.permissions.microphone

import dev.icerock.moko.permissions.Permission

val Permission.Companion.RECORD_AUDIO: Permission get() = Permission("RECORD_AUDIO")
