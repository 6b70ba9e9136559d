/*
 * End-to-end tests of config loading against the server that configServer starts on each test's
 * folder. They cover a stored config, a missing one with Retry, a blocked id, and the HTTP
 * client's Authorization header.
 */
package app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import app.clientapp.App
import app.cliententry.ClientEntryScreen
import app.httpclient.createClient
import io.ktor.client.request.get
import java.io.File
import kotlinx.coroutines.runBlocking
import messages.FileSaver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class AppEntryTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own folder and server process,
     * destroyed in stopServer.
     */
    private val folder = tempDir()
    private val server = configServer(folder)

    @After
    fun stopServer() {
        server.destroy()
    }

    /**
     * The config opens on a full screen holding a CUSTOM embedded screen, whose placeholder text
     * the tests wait for.
     */
    private fun storeConfig(id: Int) = File(folder, "$id.json").writeText(
        """{"id": $id, "initialScreen": {"fullScreen": {"embeddedScreen": {"type": "CUSTOM"}}}}"""
    )

    @Test
    fun appLoadsItsConfigAndShowsTheFirstScreen() = withKoin {
        storeConfig(2551)
        runComposeUiTest {
            setContent { App("Test app", null) }
            waitUntilAtLeastOneExists(hasText("Custom Ui Coming Soon", substring = true), 15_000)
            FileSaver.showSaved("File saved")
            waitUntilAtLeastOneExists(hasText("File saved"), 5_000)
        }
    }

    @Test
    fun aFailedLoadShowsTheErrorDialogWhoseRetryLoadsAgain() = withKoin {
        runComposeUiTest {
            // Nothing is stored for 41 yet, so the server answers 404 and the entry screen offers
            // Retry.
            setContent { ClientEntryScreen(entryId = 41, clientId = null) }
            waitUntilAtLeastOneExists(hasText("Retry"), 15_000)
            storeConfig(41)
            onNodeWithText("Retry").performClick()
            waitUntilAtLeastOneExists(hasText("Custom Ui Coming Soon", substring = true), 15_000)
        }
    }

    @Test
    fun aBlockedAppShowsTheBlockedDialog() = withKoin {
        storeConfig(42)
        // The server compares each trimmed line of blocked.txt with the id and answers 403 on a
        // match.
        File(folder, "blocked.txt").writeText("42\n")
        runComposeUiTest {
            setContent { ClientEntryScreen(entryId = 42, clientId = null) }
            waitUntilAtLeastOneExists(hasText("App blocked"), 15_000)
        }
    }

    @Test
    fun theConfigClientSendsABearerTokenOnlyFromItsSetting() = runBlocking {
        val seen = mutableListOf<String?>()
        val page = pageServer { seen += it.requestHeaders.getFirst("Authorization"); 200 to "{}" }
        try {
            createClient("localhost").use { it.get(page.url) }
            // Set only between the two clients, so the first request carries no header and its
            // entry in seen is null.
            System.setProperty("client.token", "from-setting")
            createClient("localhost").use { it.get(page.url) }
            assertEquals(listOf(null, "Bearer from-setting"), seen)
        } finally {
            // Cleared even on failure, so later tests get no token.
            System.clearProperty("client.token")
            page.stop(0)
        }
    }
}
