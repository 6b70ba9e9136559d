/*
 * Tests of persistence helpers: an install time kept across two stores on one file, readFile's
 * error wrapping, and compareBy's null-first ordering.
 */
package app

import app.datastore.AppDataStore
import app.fileio.FileStorageException
import app.fileio.readFile
import app.talmedex.InstallTimeStore
import comparison.compareBy
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class StorageTest {
    @Test
    fun theStoredInstallTimeSurvivesASecondStoreOnTheSameFile() = runBlocking {
        val file = File(tempDir(), "app.preferences_pb")
        suspend fun readInstallTime(): Long {
            // Each store gets a separate scope, so it can be shut down fully before the next one
            // opens the same file.
            val scope = CoroutineScope(Dispatchers.IO + Job())
            try {
                val store = InstallTimeStore(AppDataStore(file, scope))
                store.installMillisFlow.first() // a new file gets the current time stored
                return store.installMillisFlow.first()
            } finally {
                scope.cancel()
                // Joining waits until the cancelled work has actually ended, not just been asked
                // to stop.
                scope.coroutineContext[Job]!!.join()
            }
        }
        val first = readInstallTime()
        // Lets the clock move on, so a time stored anew by the second store would differ from the
        // first.
        Thread.sleep(20)
        assertEquals(first, readInstallTime())
    }

    @Test
    fun readFileWrapsAnIoErrorOnceNamingTheFile() = runBlocking {
        val file = File("settings.json")
        val wrapped = runCatching { readFile(file) { throw IOException("disk gone") } }.exceptionOrNull()
        wrapped as FileStorageException
        assertEquals(file, wrapped.file)
        // An exception that already is a FileStorageException passes through unchanged instead of
        // being wrapped again with the other file.
        val again = runCatching { readFile(File("other.json")) { throw wrapped } }.exceptionOrNull()
        assertSame(wrapped, again)
    }

    @Test
    fun compareByOrdersByTheFirstSelectorThenTheNextWithNullFirst() {
        val people = listOf("b" to 2, "a" to null, "a" to 1, null to 5)
        val sorted = people.sortedWith(compareBy({ it.first }, { it.second }))
        // Nulls sort first at each level: null to 5 leads, then "a" to null comes before "a" to 1
        // on the second selector, then "b".
        assertEquals(listOf(null to 5, "a" to null, "a" to 1, "b" to 2), sorted)
    }
}
