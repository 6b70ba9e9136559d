/*
 * Starts Koin with one module of the app's classes, then opens a single desktop window that
 * composes App. Screens look up their view models, stores and bridge handlers in this module and
 * pass runtime values as parameters, such as an entry id, a screen config or bridge callbacks.
 */
package app.clientapp

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import app.bridge.WebViewBridgeHandler
import app.datastore.AppDataStore
import app.nointernet.NoInternetViewModel
import app.talmedex.InstallTimeStore
import appviewmodel.AppViewModel
import bridges.AppSettingsStore
import bridges.SessionStore
import browser.UrlLauncher
import com.atriidev.commonclientdomain.components.screen.FullScreenConfig
import entryviewmodel.ClientEntryViewModel
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import splash.SplashViewModel
import storage.FileStore
import viewmodels.ClientScreenViewModel

/** Every class the screens obtain from Koin. */
val clientModule = module {
    // The destructured parameters must be supplied at lookup in this order and with these types,
    // for example the entry id as an Int.
    viewModel { (entryId: Int) -> AppViewModel(entryId) }
    viewModel { (screen: FullScreenConfig) -> ClientScreenViewModel(screen) }
    // single gives every lookup the same instance; factory builds a new one each time.
    single { ClientEntryViewModel() }
    factory { SplashViewModel() }
    factory { NoInternetViewModel() }
    factory { (clipboardEnabled: Boolean) -> AppSettingsStore(clipboardEnabled) }
    factory { (setTimeout: (Long) -> Unit, resetTimeout: () -> Unit, setLoaded: () -> Unit) ->
        SessionStore(setTimeout, resetTimeout, setLoaded)
    }
    factory { (print: () -> Unit, reload: () -> Unit) -> WebViewBridgeHandler(print, reload) }
    single { FileStore() }
    single { UrlLauncher() }
    single { AppDataStore() }
    single { InstallTimeStore(get()) }
}

/** Arguments: the app's name, then optionally the client id. */
fun main(args: Array<String>) {
    // Koin must be started before App composes, because its screens resolve their objects from
    // this module.
    startKoin { modules(clientModule) }
    application {
        Window(onCloseRequest = ::exitApplication, title = args[0]) {
            App(args[0], args.getOrNull(1))
        }
    }
}
