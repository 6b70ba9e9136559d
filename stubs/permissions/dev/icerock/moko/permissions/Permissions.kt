// Stand-in for the device permissions of moko-permissions, which is served for Android and iOS
// only (see README). A desktop grants what it is asked.
package dev.icerock.moko.permissions

class Permission internal constructor(val name: String) {
    companion object
}

interface PermissionsController {
    /** Returns when [permission] is granted; throws when it is denied. */
    suspend fun providePermission(permission: Permission)
}

class PermissionsControllerFactory {
    fun createPermissionsController(): PermissionsController = object : PermissionsController {
        // Grants all unasked; moko-permissions prompts and throws on denial.
        override suspend fun providePermission(permission: Permission) = Unit
    }
}
