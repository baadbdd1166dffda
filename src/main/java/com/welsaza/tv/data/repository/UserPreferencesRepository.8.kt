package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welsaza.tv.data.AutoFrameRateMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Context.dataStore is the top-level DataStore<Preferences> extension declared in this package.

@Singleton
class UserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    secureStore: SecureCredentialStore
) {

    /**
     * These strings are the on-disk keys, so renaming one makes previously saved values unreadable
     * under the new name.
     */
    private val groupMoviesInCollections = booleanPreferencesKey("group_movies_in_collections")
    private val autoFrameRateModeKey = stringPreferencesKey("auto_frame_rate_mode")
    private val displayPlayerStats = booleanPreferencesKey("display_player_stats")
    private val autoSkipSegments = booleanPreferencesKey("auto_skip_segments")
    private val disableDolbyVisionProfile7 = booleanPreferencesKey("disable_dolby_vision_profile_7")
    private val hideAdditionalDetailsData = booleanPreferencesKey("hide_additional_details_data")

    /**
     * Nullable on purpose: emits null until the user has saved a value, so callers can tell "never
     * set" from false. This and every flow here re-emits whenever any key in the store changes,
     * even if its own value did not.
     */
    val getDisplayPlayerStats: Flow<Boolean?> = context.dataStore.data.map { prefs ->
        prefs[displayPlayerStats]
    }

    val getAutoSkipSegments: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[autoSkipSegments] ?: false
    }

    /**
     * Null means never set, not false.
     */
    val getDisableDolbyVisionProfile7: Flow<Boolean?> = context.dataStore.data.map { prefs ->
        prefs[disableDolbyVisionProfile7]
    }

    val getHideAdditionalDetailsData: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[hideAdditionalDetailsData] ?: false
    }

    /**
     * Stored as the constant's name, so renaming an AutoFrameRateMode constant leaves earlier
     * saved values matching no constant.
     */
    suspend fun setAutoFrameRateMode(mode: AutoFrameRateMode) {
        // edit runs as one atomic read-modify-write, so concurrent setters don't overwrite each
        // other's keys.
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[autoFrameRateModeKey] = mode.name
        }
    }

    suspend fun setDisplayPlayerStats(enabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[displayPlayerStats] = enabled
        }
    }

    suspend fun setAutoSkipSegments(enabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[autoSkipSegments] = enabled
        }
    }

    suspend fun setDisableDolbyVisionProfile7(disabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[disableDolbyVisionProfile7] = disabled
        }
    }

    suspend fun setHideAdditionalDetailsData(enabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[hideAdditionalDetailsData] = enabled
        }
    }

    // Library settings
    private val autoRefreshLibrary = booleanPreferencesKey("auto_refresh_library")

    val getAutoRefreshLibrary: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[autoRefreshLibrary] ?: false
    }

    suspend fun setAutoRefreshLibrary(enabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[autoRefreshLibrary] = enabled
        }
    }

    private val keepUnavailableItems = booleanPreferencesKey("keep_unavailable_items")

    /**
     * Unlike the other toggles, this defaults to true when never set.
     */
    val getKeepUnavailableItems: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[keepUnavailableItems] ?: true
    }

    suspend fun setKeepUnavailableItems(enabled: Boolean) {
        context.dataStore.edit { preferences: MutablePreferences ->
            preferences[keepUnavailableItems] = enabled
        }
    }

    suspend fun setGroupMoviesInCollections(group: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[groupMoviesInCollections] = group
        }
    }

    // Trakt integration
    val getTraktAccessToken: Flow<String?> = secureStore.getTraktAccessTokenFlow()
    val getTraktRefreshToken: Flow<String?> = secureStore.getTraktRefreshTokenFlow()
    /**
     * Keys are built inline, and DataStore matches keys by name and type, so these strings must
     * match exactly wherever the values are written.
     */
    val getTraktTokenExpiresAt: Flow<Long?> = context.dataStore.data.map { it[longPreferencesKey("trakt_token_expires_at")] }
    val getTraktUsername: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("trakt_username")] }
    val getTraktAvatarUrl: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("trakt_avatar_url")] }
    /**
     * Reflects only the secure store. The username, expiry and other DataStore entries may still
     * be present when this is false.
     */
    val isTraktConnected: Flow<Boolean> = secureStore.isTraktConnectedFlow()
    val getTraktScrobbleAllUsers: Flow<Boolean?> = context.dataStore.data.map { it[booleanPreferencesKey("trakt_scrobble_all_users")] }
    val getTraktHistoryImportedAt: Flow<Long?> = context.dataStore.data.map { it[longPreferencesKey("trakt_history_imported_at")] }
    val getTraktLastHealthCheckAt: Flow<Long?> = context.dataStore.data.map { it[longPreferencesKey("trakt_last_health_check_at")] }
    val getTraktLastHealthResult: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("trakt_last_health_result")] }

}
