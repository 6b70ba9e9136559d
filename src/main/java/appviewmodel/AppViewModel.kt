/*
 * Fetches the app config over HTTP when the screen sends Load. Loading progress and the result go
 * out through a state flow, and one-off error notices through a channel. A 403 reply marks the app
 * as blocked and sends no error notice.
 */
package appviewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.httpclient.createClient
import com.atriidev.appsclientpresentation.states.ClientEntryState
import com.atriidev.commonclientdomain.components.app.AppConfig
import entryevents.ClientEntryEvent
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.path
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import uievents.ClientEntryUiEvent

/**
 * Loads the app config for [entryId] from the config host, the setting client.configHost
 * ("host" or "host:port", HTTPS), at /configs/{entryId}.
 */
class AppViewModel(private val entryId: Int) : ViewModel() {
    private val _state = MutableStateFlow(ClientEntryState())
    val state: StateFlow<ClientEntryState> = _state.asStateFlow()

    /**
     * The channel is buffered, so send in load suspends only once the buffer is full;
     * receiveAsFlow hands each event to just one collector.
     */
    private val _events = Channel<ClientEntryUiEvent>(Channel.BUFFERED)
    val events: Flow<ClientEntryUiEvent> = _events.receiveAsFlow()

    fun onEvent(event: ClientEntryEvent) {
        when (event) {
            ClientEntryEvent.Load -> load()
        }
    }

    private fun load() = viewModelScope.launch {
        _state.update { it.copy(isLoading = true) }
        // The address is split at the colon: "myhost:8443" gives host "myhost" and port 8443. With
        // no colon, the port stays at the client's default.
        val address = System.getProperty("client.configHost", "localhost")
        try {
            // use closes the client once the body has been read, whether or not the request
            // failed.
            val config = createClient(address.substringBefore(':')).use { client ->
                client.get {
                    // Makes any non-2xx reply throw, so a 403 reaches the catch below as a
                    // ClientRequestException.
                    expectSuccess = true
                    url {
                        address.substringAfter(':', "").toIntOrNull()?.let { port = it }
                        path("configs", entryId.toString())
                    }
                }.body<AppConfig>()
            }
            _state.update { it.copy(appConfig = config, isLoading = false, isAppBlocked = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, "Loading config $entryId from $address failed: $e")
            val blocked = e is ClientRequestException && e.response.status == HttpStatusCode.Forbidden
            _state.update { it.copy(isLoading = false, isAppBlocked = blocked) }
            if (!blocked) _events.send(ClientEntryUiEvent.ShowError)
        }
    }

    private companion object {
        const val TAG = "AppViewModel"
    }
}
