/*
 * Holds two plain fields that are set from outside; Koin keeps one instance, so all screens share
 * them.
 */
package entryviewmodel

import com.atriidev.commonclientdomain.components.app.Appearance

/** Keeps the loaded config's dynamic-colours flag and appearance. */
class ClientEntryViewModel {
    private var dynamicColors: Boolean = false
    private var appearance: Appearance = Appearance.SYSTEM

    fun setDynamicColors(value: Boolean) {
        dynamicColors = value
    }

    fun setAppearance(value: Appearance) {
        appearance = value
    }
}
