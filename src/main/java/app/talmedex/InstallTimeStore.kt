/*
 * Provides the app's install time as a Flow backed by DataStore preferences. InstallMillisFlow
 * wraps the preferences flow and passes each Preferences it emits to InstallMillisCollector. That
 * collector reads the saved time, writes the current time if none is saved, and emits a Long
 * downstream.
 */
package app.talmedex

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import app.datastore.AppDataStore
import logging.Logger
import app.time.currentTimeMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstallTimeStore(
    private val appDataStore: AppDataStore
) {
    companion object {
        /**
         * This is the key under which the first-seen time is kept. Renaming it makes existing
         * installs look new.
         */
        private val installMillisKey: Preferences.Key<Long> = longPreferencesKey("install_millis_")
    }

    // Emits the install time in millis, storing the current time in DataStore when none is saved yet
    val installMillisFlow: Flow<Long> = InstallMillisFlow(appDataStore.dataStore().data, this)

    private class InstallMillisFlow(
        private val upstream: Flow<Preferences>,
        private val store: InstallTimeStore
    ) : Flow<Long> {

        // The flow is cold: each collection subscribes to the preferences flow anew with its own
        // InstallMillisCollector.
        override suspend fun collect(collector: FlowCollector<Long>) {
            upstream.collect(InstallMillisCollector(collector, store))
        }

        private class InstallMillisCollector(
            private val downstream: FlowCollector<Long>,
            private val store: InstallTimeStore
        ) : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                val prefInstallMillis = value[installMillisKey]

                // Only an emission with no saved value writes one. The edit makes DataStore emit
                // again, and that later emission finds the saved value.
                if (prefInstallMillis == null) {
                    val dataStore = store.appDataStore.dataStore()
                    dataStore.edit {
                        it[installMillisKey] = currentTimeMillis()
                    }
                }

                // When nothing was saved, a fresh clock reading is emitted. It is a separate
                // reading from the one written just above.
                val installMillis =
                    prefInstallMillis ?: currentTimeMillis()

                Logger.log(
                    "installMillis",
                    "installMillis: $prefInstallMillis current ${currentTimeMillis()} return: $installMillis"
                )

                downstream.emit(installMillis)
            }
        }
    }
}
