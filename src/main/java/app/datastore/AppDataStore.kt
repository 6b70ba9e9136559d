/*
 * Builds the app's preferences DataStore over a file in the data folder, which comes from a system
 * property or else the user's home.
 */
package app.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app's preferences, kept in app.preferences_pb in the data folder (setting client.dataDir). */
class AppDataStore(
    file: File = File(dataDir(), "app.preferences_pb"),
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
) {
    /**
     * The DataStore reads and writes the file inside the given scope; Koin keeps AppDataStore
     * single, so only one instance owns the file.
     */
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope) { file }

    fun dataStore(): DataStore<Preferences> = dataStore
}

/** The app's data folder: the setting client.dataDir, else .client-app in the user's home. */
fun dataDir(): File =
    File(System.getProperty("client.dataDir") ?: File(System.getProperty("user.home"), ".client-app").path)
