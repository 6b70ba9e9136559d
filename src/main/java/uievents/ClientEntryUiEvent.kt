/*
 * One-off UI events of the client entry screen, with ShowError the only case.
 */
package uievents

sealed interface ClientEntryUiEvent {
    /** The config could not be loaded. */
    data object ShowError : ClientEntryUiEvent
}
