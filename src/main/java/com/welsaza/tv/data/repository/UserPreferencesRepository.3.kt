package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate yields one DataStore for this file per process; opening a second one for the same
 * name is not allowed.
 */
val Context.dataStore by preferencesDataStore(name = "user_preferences")

@Singleton
class UserPreferencesRepository @Inject constructor(
    private val context: Context
) {
    private val realDebridApiKey = stringPreferencesKey("real_debrid_api_key")
    private val realDebridRefreshToken = stringPreferencesKey("real_debrid_refresh_token")
    private val realDebridClientId = stringPreferencesKey("real_debrid_client_id")
    private val realDebridClientSecret = stringPreferencesKey("real_debrid_client_secret")
    private val isRealdebridConnected = booleanPreferencesKey("is_realdebrid_connected")
    val showDropboxInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_dropbox_in_library")
    val showRealdebridInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_realdebrid_in_library")
    val showTorboxInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_torbox_in_library")
    val showAlldebridInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_alldebrid_in_library")
    val showPremiumizeInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_premiumize_in_library")
    val showGoogleDriveInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_googledrive_in_library")
    // Holds encoded SyncRequest entries
    private val pendingSyncSourceIds = stringSetPreferencesKey("pending_sync_source_ids")
    private val realdebridUserLastFetched = longPreferencesKey("realdebrid_user_last_fetched")
    private val realdebridUserType = stringPreferencesKey("realdebrid_user_type")
    private val realdebridUserExpiration = stringPreferencesKey("realdebrid_user_expiration")
    
    // RealDebrid API Key
    val getRealDebridApiKey: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[realDebridApiKey]
    }

    suspend fun saveRealDebridApiKey(apiKey: String) {
        context.dataStore.edit { preferences ->
            preferences[realDebridApiKey] = apiKey
            preferences[isRealdebridConnected] = true
        }
    }

    suspend fun saveRealDebridCredentials(apiKey: String, refreshToken: String?, clientId: String?, clientSecret: String?) {
        context.dataStore.edit { preferences ->
            preferences[realDebridApiKey] = apiKey
            preferences[isRealdebridConnected] = true
            // A null argument leaves any previously stored value in place rather than clearing it.
            if (refreshToken != null) preferences[realDebridRefreshToken] = refreshToken
            if (clientId != null) preferences[realDebridClientId] = clientId
            if (clientSecret != null) preferences[realDebridClientSecret] = clientSecret
        }
    }

    suspend fun clearRealdebridData() {
        context.dataStore.edit { preferences ->
            preferences.remove(realDebridApiKey)
            preferences.remove(realDebridRefreshToken)
            preferences.remove(realDebridClientId)
            preferences.remove(realDebridClientSecret)
            preferences.remove(realdebridUserLastFetched)
            preferences.remove(realdebridUserType)
            preferences.remove(realdebridUserExpiration)
            // The flag is written as false instead of removed, so it is present after a
            // disconnect.
            preferences[isRealdebridConnected] = false
        }
    }

    val getRealDebridRefreshToken: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[realDebridRefreshToken]
    }

    val getRealDebridClientId: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[realDebridClientId]
    }

    val getRealDebridClientSecret: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[realDebridClientSecret]
    }

    // Pending Sync Queue
    val pendingSyncQueue: Flow<List<SyncRequest>> = context.dataStore.data
        .map { preferences -> (preferences[pendingSyncSourceIds] ?: emptySet()).map { SyncRequest.decode(it) } }

    suspend fun enqueueSync(sourceInstanceId: String, force: Boolean = false, resetOverrides: Boolean = false) {
        val entry = SyncRequest(sourceInstanceId, force, resetOverrides).encode()
        // The read of the current set and the write of the new one happen inside one edit, so
        // concurrent enqueues are not lost.
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: emptySet()
            // Entries form a set, so enqueuing an identical request does nothing, while the same
            // source with different flags adds a second entry because the flags are part of the
            // encoded string.
            preferences[pendingSyncSourceIds] = current + entry
        }
    }

    suspend fun dequeueSync(request: SyncRequest) {
        val entry = request.encode()
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: emptySet()
            // Removes only the entry whose encoding matches exactly; a request for the same source
            // with other flags stays queued.
            preferences[pendingSyncSourceIds] = current - entry
        }
    }

    suspend fun removePendingSyncForSource(sourceId: String) {
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: return@edit
            // Drops every entry for the source whatever its flags, decoding each stored string to
            // compare ids.
            preferences[pendingSyncSourceIds] = current.filter { encoded ->
                SyncRequest.decode(encoded).sourceInstanceId != sourceId
            }.toSet()
        }
    }

    // Enqueues with force and resetOverrides both false.
    suspend fun setSyncPendingForSource(sourceId: String) {
        enqueueSync(sourceId)
    }

    // Realdebrid user data persistence
    val getRealdebridUserLastFetched: Flow<Long?> = context.dataStore.data.map { preferences ->
        preferences[realdebridUserLastFetched]
    }

    suspend fun setRealdebridUserLastFetched(timestamp: Long) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserLastFetched] = timestamp
        }
    }

    val getRealdebridUserType: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[realdebridUserType]
    }

}
