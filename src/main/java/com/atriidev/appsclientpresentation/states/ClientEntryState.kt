package com.atriidev.appsclientpresentation.states

import com.atriidev.commonclientdomain.components.app.AppConfig

/** Loading until the first config arrives; [appConfig] holds defaults until then. */
data class ClientEntryState(
    val appConfig: AppConfig = AppConfig(),
    val isLoading: Boolean = true,
    val isAppBlocked: Boolean = false,
)
