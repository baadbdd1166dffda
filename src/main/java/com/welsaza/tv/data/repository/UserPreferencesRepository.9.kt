package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level so every caller shares one DataStore for the "settings" file.
 * DataStore does not allow two active instances on the same file in one process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class UserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // These key strings are the names stored on disk. Renaming one orphans the value already saved
    // under the old name.
    private val activeUserId = stringPreferencesKey("active_user_id")
    private val traktAccessToken = stringPreferencesKey("trakt_access_token")
    private val traktRefreshToken = stringPreferencesKey("trakt_refresh_token")
    private val traktTokenExpiresAt = longPreferencesKey("trakt_token_expires_at")
    private val traktUsername = stringPreferencesKey("trakt_username")
    private val traktAvatarUrl = stringPreferencesKey("trakt_avatar_url")
    private val traktConnectedAt = longPreferencesKey("trakt_connected_at")
    private val traktScrobbleAllUsers = booleanPreferencesKey("trakt_scrobble_all_users")
    private val traktHistoryImportedAt = longPreferencesKey("trakt_history_imported_at")
    private val traktLastHealthCheckAt = longPreferencesKey("trakt_last_health_check_at")
    private val traktLastHealthResult = stringPreferencesKey("trakt_last_health_result")

    // Emits null when no user is set. It also emits again after any write to the store, even when
    // this key is unchanged.
    val getActiveUserId: Flow<String?> = context.dataStore.data.map { it[activeUserId] }

    suspend fun saveTraktSession(
        accessToken: String,
        refreshToken: String,
        expiresAt: Long,
        username: String?,
        avatarUrl: String?
    ) {
        // One edit is applied atomically, so readers never see a new access token paired with an
        // old refresh token or expiry.
        context.dataStore.edit { prefs ->
            prefs[traktAccessToken] = accessToken
            prefs[traktRefreshToken] = refreshToken
            prefs[traktTokenExpiresAt] = expiresAt
            // A null removes the key, so a profile from an earlier session is not kept.
            if (username != null) prefs[traktUsername] = username else prefs.remove(traktUsername)
            if (avatarUrl != null) prefs[traktAvatarUrl] = avatarUrl else prefs.remove(traktAvatarUrl)
            // Set only here, so token refreshes keep the original connection time.
            prefs[traktConnectedAt] = System.currentTimeMillis()
        }
    }

    // Leaves the profile and connection time untouched.
    suspend fun updateTraktTokens(accessToken: String, refreshToken: String, expiresAt: Long) {
        context.dataStore.edit { prefs ->
            prefs[traktAccessToken] = accessToken
            prefs[traktRefreshToken] = refreshToken
            prefs[traktTokenExpiresAt] = expiresAt
        }
    }

    suspend fun updateTraktProfile(username: String?, avatarUrl: String?) {
        context.dataStore.edit { prefs ->
            if (username != null) prefs[traktUsername] = username else prefs.remove(traktUsername)
            if (avatarUrl != null) prefs[traktAvatarUrl] = avatarUrl else prefs.remove(traktAvatarUrl)
        }
    }

    // Removes every Trakt key, including the scrobble, import and health values, but keeps the
    // active user.
    suspend fun clearTraktSession() {
        context.dataStore.edit { prefs ->
            prefs.remove(traktAccessToken)
            prefs.remove(traktRefreshToken)
            prefs.remove(traktTokenExpiresAt)
            prefs.remove(traktUsername)
            prefs.remove(traktAvatarUrl)
            prefs.remove(traktConnectedAt)
            prefs.remove(traktScrobbleAllUsers)
            prefs.remove(traktHistoryImportedAt)
            prefs.remove(traktLastHealthCheckAt)
            prefs.remove(traktLastHealthResult)
        }
    }

    suspend fun setTraktScrobbleAllUsers(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[traktScrobbleAllUsers] = enabled
        }
    }

    suspend fun setTraktHistoryImportedAt(timestamp: Long) {
        context.dataStore.edit { prefs ->
            prefs[traktHistoryImportedAt] = timestamp
        }
    }

    suspend fun setTraktLastHealthCheckAt(timestamp: Long) {
        context.dataStore.edit { prefs ->
            prefs[traktLastHealthCheckAt] = timestamp
        }
    }

    suspend fun setTraktLastHealthResult(name: String) {
        context.dataStore.edit { prefs ->
            prefs[traktLastHealthResult] = name
        }
    }

    suspend fun setActiveUserId(userId: String) {
        context.dataStore.edit { prefs ->
            prefs[activeUserId] = userId
        }
    }

    suspend fun clearActiveUserId() {
        context.dataStore.edit { prefs ->
            prefs.remove(activeUserId)
        }
    }

}
