package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Account and connection values for Real-Debrid, Dropbox, Torbox and AllDebrid,
// stored in the DataStore and exposed as flows.
@Singleton
class UserPreferencesRepository(
    private val context: Context
) {
    private val isDropboxConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_dropbox_connected")
    private val realdebridUserType: Preferences.Key<String> = stringPreferencesKey("realdebrid_user_type")
    private val realdebridUserExpiration: Preferences.Key<String> =
        stringPreferencesKey("realdebrid_user_expiration")
    private val torboxApiKey: Preferences.Key<String> = stringPreferencesKey("torbox_api_key")
    private val isTorboxConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_torbox_connected")
    private val torboxUserPlan: Preferences.Key<String> = stringPreferencesKey("torbox_user_plan")
    private val torboxUserExpiration: Preferences.Key<String> = stringPreferencesKey("torbox_user_expiration")
    private val alldebridApiKey: Preferences.Key<String> = stringPreferencesKey("alldebrid_api_key")
    private val isAlldebridConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_alldebrid_connected")

    /**
     * Stored as given; an empty string is kept as a value and is not treated as absent.
     */
    suspend fun setRealdebridUserType(userType: String) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserType] = userType
        }
    }

    /**
     * Emits null until an expiration has been set. This and every getter flow re-emit whenever any
     * key in the store changes, not only their own.
     */
    val getRealdebridUserExpiration: Flow<String?> = context.dataStore.data
        .map { preferences ->
            preferences[realdebridUserExpiration]
        }

    suspend fun setRealdebridUserExpiration(expiration: String) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserExpiration] = expiration
        }
    }

    /**
     * A missing key reads as false, so a fresh install reports every service as not connected.
     */
    val getIsDropboxConnected: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[isDropboxConnected] ?: false
        }

    suspend fun setIsDropboxConnected(isConnected: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[isDropboxConnected] = isConnected
        }
    }

    val getIsRealdebridConnected: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[isRealdebridConnected] ?: false
        }

    val getIsTorboxConnected: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[isTorboxConnected] ?: false
        }

    val getTorboxApiKey: Flow<String?> = context.dataStore.data
        .map { preferences ->
            preferences[torboxApiKey]
        }

    // Saving a key also marks the account as connected.
    suspend fun saveTorboxApiKey(apiKey: String) {
        // Key and flag are written in one edit transaction, so collectors never see a stored key
        // while the account still reads as not connected.
        context.dataStore.edit { preferences ->
            preferences[torboxApiKey] = apiKey
            preferences[isTorboxConnected] = true
        }
    }

    suspend fun clearTorboxData() {
        // All removals and the flag reset commit together. Afterwards the plan, expiration and key
        // flows emit null, and the connected flow emits false.
        context.dataStore.edit { preferences ->
            preferences.remove(torboxApiKey)
            preferences.remove(torboxUserPlan)
            preferences.remove(torboxUserExpiration)
            // Stored explicitly as false, though an absent key would also read as false in
            // getIsTorboxConnected.
            preferences[isTorboxConnected] = false
        }
    }

    val getTorboxUserPlan: Flow<String?> = context.dataStore.data
        .map { preferences ->
            preferences[torboxUserPlan]
        }

    suspend fun setTorboxUserPlan(plan: String) {
        context.dataStore.edit { preferences ->
            preferences[torboxUserPlan] = plan
        }
    }

    val getTorboxUserExpiration: Flow<String?> = context.dataStore.data
        .map { preferences ->
            preferences[torboxUserExpiration]
        }

    suspend fun setTorboxUserExpiration(expiration: String) {
        context.dataStore.edit { preferences ->
            preferences[torboxUserExpiration] = expiration
        }
    }

    val getShowTorboxInLibrary: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[showTorboxInLibrary] ?: false
        }

    suspend fun setShowTorboxInLibrary(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[showTorboxInLibrary] = show
        }
    }

    val getIsAlldebridConnected: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[isAlldebridConnected] ?: false
        }

    val getAlldebridApiKey: Flow<String?> = context.dataStore.data
        .map { preferences ->
            preferences[alldebridApiKey]
        }

    // Saving a key also marks the account as connected.
    suspend fun saveAlldebridApiKey(apiKey: String) {
        // Written in one edit transaction like the Torbox key, so the key and the connected flag
        // always change together.
        context.dataStore.edit { preferences ->
            preferences[alldebridApiKey] = apiKey
            preferences[isAlldebridConnected] = true
        }
    }
}
