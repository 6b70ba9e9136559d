/*
 * Shows the client entry screen by getting an AppViewModel tied to entryId, asking it to load, and
 * drawing either a spinner or the client screen root from the state's AppConfig. Each time the
 * config changes, its theme's dynamic colors and appearance are passed to the injected
 * ClientEntryViewModel. A separate observer collects UI events while the lifecycle is at least
 * STARTED and sets a saveable flag that shows an error dialog. The dialog's action hides it and
 * sends Load again. A blocking dialog is added whenever the state marks the app blocked.
 */
package app.cliententry

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import appviewmodel.AppViewModel
import com.atriidev.appsclientpresentation.states.ClientEntryState
import com.atriidev.commonclientdomain.components.app.AppConfig
import dialogs.AppBlockedDialog
import dialogs.ErrorDialog
import effects.LaunchedOnce
import entryevents.ClientEntryEvent
import entryviewmodel.ClientEntryViewModel
import kotlinx.coroutines.flow.Flow
import logging.Logger
import app.melrivan.renderClientScreenRoot
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import uievents.ClientEntryUiEvent

@Composable
fun ClientEntryScreen(
    entryId: Int,
    clientId: String?,
    viewModel: ClientEntryViewModel = koinInject(),
) {
    // The entry id goes in as a Koin parameter, so the view model is built with it.
    val appViewModel: AppViewModel = koinViewModel { buildViewModelParams(entryId) }
    // Sends the first Load request; the only other Load in this file comes from the error dialog's
    // action through sendLoadEvent.
    LaunchedOnce { appViewModel.onEvent(ClientEntryEvent.Load) }

    ObserverClientEntryUiEvents(appViewModel.events) { sendLoadEvent(appViewModel) }
    // State is only collected while the lifecycle is at least STARTED, so it may be stale in the
    // background until collection resumes.
    val uiState = appViewModel.state.collectAsStateWithLifecycle()
    val appConfig = getClientEntryState(uiState).appConfig
    // Keyed on the config, so the effect restarts for each new config; appConfig read just above
    // comes from the same composition, so both refer to the same value.
    LaunchedEffect(getClientEntryState(uiState).appConfig) {
        Logger.log("ClientEntryScreen", "ClientEntryScreen: appConfig Updated ${appConfig.id}")
        viewModel.setDynamicColors(appConfig.theme.dynamicColors)
        viewModel.setAppearance(appConfig.theme.appearance)
    }
    ClientEntryScreenContent(
        config = getClientEntryState(uiState).appConfig,
        clientId = clientId,
        isLoading = getClientEntryState(uiState).isLoading,
    )

    // The dismiss callback does nothing, so the dialog stays on screen for as long as isAppBlocked
    // remains true.
    if (getClientEntryState(uiState).isAppBlocked) { AppBlockedDialog { noOpAction() } }
}

private fun buildViewModelParams(entryId: Int) = org.koin.core.parameter.parametersOf(entryId)
private fun getClientEntryState(state: State<ClientEntryState>): ClientEntryState = state.value
private fun noOpAction() = Unit
private fun sendLoadEvent(viewModel: AppViewModel) =
    viewModel.onEvent(ClientEntryEvent.Load)

@Composable
fun ClientEntryScreenContent(
    config: AppConfig,
    clientId: String?,
    isLoading: Boolean,
) {
    // While loading, the client root is not composed at all.
    if (isLoading) {
        Scaffold { CircularProgressIndicator() }
    } else {
        renderClientScreenRoot(
            Modifier.fillMaxSize(),
            clientId,
            config.theme,
            config.initialScreen,
            config.splashScreen,
        )
    }
}

@Composable
fun ObserverClientEntryUiEvents(
    events: Flow<ClientEntryUiEvent>,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the flag across activity recreation, so an error dialog that is
    // showing stays visible.
    val visible = rememberSaveable { createVisibilityState() }
    if (isVisible(visible)) {
        val onHidden = { hideDialog(visible) }
        // The flag is cleared before onDismiss runs, so the dialog closes even if the retry
        // quickly sets off another ShowError.
        val onDismissAndHide = { hideDialogAndRun(onDismiss, visible) }
        ErrorDialog(onDismissRequest = onHidden, onActionRequest = onDismissAndHide)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // repeatOnLifecycle cancels collection when the lifecycle drops below STARTED and starts it
    // again on return.
    LaunchedEffect(lifecycleOwner.lifecycle, null, null) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            UiEventCollector(events, visible)(this)
        }
    }
}

private fun createVisibilityState(): MutableState<Boolean> = mutableStateOf(false)
private fun isVisible(state: MutableState<Boolean>): Boolean = state.value
private fun setVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun hideDialog(state: MutableState<Boolean>) = updateVisible(state, false)
private fun hideDialogAndRun(onDismiss: () -> Unit, state: MutableState<Boolean>) {
    updateVisible(state, false)
    onDismiss()
}

private fun updateVisible(state: MutableState<Boolean>, value: Boolean) =
    setVisible(state, value)
