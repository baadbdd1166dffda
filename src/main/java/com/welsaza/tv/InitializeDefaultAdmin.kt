package com.welsaza.tv

// ---------------------------------------------------------------------------
// User management
// ---------------------------------------------------------------------------
internal suspend fun MainViewModel.initializeDefaultAdmin(): String? =
    userRepository.initializeDefaultAdminIfNeeded()
