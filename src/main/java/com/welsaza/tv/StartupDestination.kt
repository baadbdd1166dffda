/*
 * Routing targets that the startup check stores in UiState.startupDestination. NONE is also the
 * reset value.
 */
package com.welsaza.tv

enum class StartupDestination {
    NONE, USER_SELECTION, USER_CREATION, ONBOARDING
}
