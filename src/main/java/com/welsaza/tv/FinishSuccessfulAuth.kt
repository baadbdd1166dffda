package com.welsaza.tv

import kotlinx.coroutines.flow.update

// Called after a successful sign-in: initializes auth and repository, updates the state,
// and forces a sync.
internal suspend fun MainViewModel.finishSuccessfulAuth() {
    initializeAuthAndRepo()
    _uiState.update {
        it.copy(
            isAuthenticated = true,
            isDropboxConnected = true
        )
    }
    // Forced sync runs last, after the repository and state are initialized.
    triggerSync(force = true)
}
