/*
 * Events the entry screen sends to AppViewModel; Load is the only one.
 */
package entryevents

sealed interface ClientEntryEvent {
    /** Fetches the app config. */
    data object Load : ClientEntryEvent
}
