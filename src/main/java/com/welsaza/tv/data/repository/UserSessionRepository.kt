package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.di.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Singleton, so currentUser is shared. Eagerly starts it when this class is built. It reads null
 * until both the user list and the active ID have emitted.
 */
@Singleton
class UserSessionRepository @Inject constructor(
    private val userRepository: UserRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    @ApplicationScope private val appScope: CoroutineScope,
) {
    /**
     * Reactive flow of the currently active user.
     * Combines all users from the database with the active user ID from preferences.
     *
     * - If activeUserId is set → return the user with that ID, or null if none matches
     * - If activeUserId is null → return admin user as fallback
     */
    val currentUser: StateFlow<User?> = combine(
        userRepository.getAllUsers(),
        userPreferencesRepository.getActiveUserId
    ) { users, activeUserId ->
        when {
            // An ID that is set but matches no user, such as a deleted one, gives null, not the
            // admin fallback.
            activeUserId != null -> {
                users.find { it.id == activeUserId }
            }
            else -> {
                // Fallback to admin user if no active user set
                users.firstOrNull { it.isAdmin }
            }
        }
    }.stateIn(
        scope = appScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * Reactive flow of whether a user session is active.
     * True when activeUserId is set (user explicitly selected from profile screen).
     * False when activeUserId is null (fallback to admin user).
     */
    val isSessionActive: Flow<Boolean> =
        userPreferencesRepository.getActiveUserId.map { it != null }

    /**
     * Sets the active user ID in preferences.
     */
    suspend fun setActiveUser(userId: String) {
        // The ID is not checked against existing users. An unknown ID makes currentUser null.
        userPreferencesRepository.setActiveUserId(userId)
    }

    /**
     * Clears the active user ID from preferences (returns to admin fallback).
     */
    suspend fun clearActiveUser() {
        // Afterwards isSessionActive turns false, and currentUser becomes the first admin in the
        // list, or null if there is none.
        userPreferencesRepository.clearActiveUserId()
    }
}
