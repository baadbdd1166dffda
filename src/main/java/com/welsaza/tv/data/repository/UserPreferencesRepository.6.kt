package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/*
 * Stores and reads the user's account and library settings in the app's DataStore:
 * the Premiumize, Google Drive and Real-Debrid preference keys, their flows, and the
 * suspend functions that write them.
 */
@Singleton
class UserPreferencesRepository @Inject constructor(
    private val context: Context
) {

    /**
     * These key names are what is persisted on disk. Renaming one orphans its stored value.
     */
    private val isRealdebridConnected = booleanPreferencesKey("is_realdebrid_connected")
    private val premiumizeUserExpiration = stringPreferencesKey("premiumize_user_expiration")
    private val googleDriveAccessToken = stringPreferencesKey("google_drive_access_token")
    private val googleDriveRefreshToken = stringPreferencesKey("google_drive_refresh_token")
    private val googleDriveClientId = stringPreferencesKey("google_drive_client_id")
    private val googleDriveClientSecret = stringPreferencesKey("google_drive_client_secret")
    private val googleDriveAccessTokenExpiresAt = longPreferencesKey("google_drive_access_token_expires_at")
    private val isGoogleDriveConnected = booleanPreferencesKey("is_google_drive_connected")
    private val googleDriveChangesCursor = stringPreferencesKey("google_drive_changes_cursor")

    suspend fun setPremiumizeUserExpiration(expiration: String) {
        context.getDataStore().edit { preferences ->
            preferences[premiumizeUserExpiration] = expiration
        }
    }

    suspend fun setShowPremiumizeInLibrary(show: Boolean) {
        context.getDataStore().edit { preferences ->
            preferences[showPremiumizeInLibrary] = show
        }
    }

    val getShowPremiumizeInLibrary: Flow<Boolean> = context.getDataStore().data
        .map { preferences ->
            preferences[showPremiumizeInLibrary] ?: false
        }

    // Google Drive methods
    suspend fun saveGoogleDriveCredentials(
        accessToken: String,
        refreshToken: String,
        clientId: String,
        clientSecret: String,
        accessTokenExpiresAt: Long
    ) {
        // One edit block commits all six values together, so collectors never see new tokens
        // without their client ID, secret or expiry.
        context.getDataStore().edit { preferences ->
            preferences[googleDriveAccessToken] = accessToken
            preferences[googleDriveRefreshToken] = refreshToken
            preferences[googleDriveClientId] = clientId
            preferences[googleDriveClientSecret] = clientSecret
            preferences[googleDriveAccessTokenExpiresAt] = accessTokenExpiresAt
            preferences[isGoogleDriveConnected] = true
        }
    }

    suspend fun updateGoogleDriveAccessToken(
        accessToken: String,
        expiresAt: Long
    ) {
        // The token and its expiry are written in the same edit so the stored expiry always
        // belongs to the stored token.
        context.getDataStore().edit { preferences ->
            preferences[googleDriveAccessToken] = accessToken
            preferences[googleDriveAccessTokenExpiresAt] = expiresAt
        }
    }

    suspend fun updateGoogleDriveRefreshToken(refreshToken: String) {
        context.getDataStore().edit { preferences ->
            preferences[googleDriveRefreshToken] = refreshToken
        }
    }

    suspend fun clearGoogleDriveData() {
        // The connected flag is written as false rather than removed. Readers default a missing
        // flag to false, so either way reads the same.
        context.getDataStore().edit { preferences ->
            preferences.remove(googleDriveAccessToken)
            preferences.remove(googleDriveRefreshToken)
            preferences.remove(googleDriveClientId)
            preferences.remove(googleDriveClientSecret)
            preferences.remove(googleDriveAccessTokenExpiresAt)
            // The changes cursor goes with the credentials, so a later connection starts with no
            // cursor.
            preferences.remove(googleDriveChangesCursor)
            preferences[isGoogleDriveConnected] = false
        }
    }

    /**
     * These flows emit null before credentials are first saved and again after
     * clearGoogleDriveData.
     */
    val getGoogleDriveAccessToken: Flow<String?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveAccessToken]
        }

    val getGoogleDriveRefreshToken: Flow<String?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveRefreshToken]
        }

    val getGoogleDriveClientId: Flow<String?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveClientId]
        }

    val getGoogleDriveClientSecret: Flow<String?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveClientSecret]
        }

    val getGoogleDriveAccessTokenExpiresAt: Flow<Long?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveAccessTokenExpiresAt]
        }

    val getGoogleDriveChangesCursor: Flow<String?> = context.getDataStore().data
        .map { preferences ->
            preferences[googleDriveChangesCursor]
        }

    suspend fun setGoogleDriveChangesCursor(token: String?) {
        // A null token deletes the key, so getGoogleDriveChangesCursor then emits null.
        context.getDataStore().edit { preferences ->
            if (token != null) {
                preferences[googleDriveChangesCursor] = token
            } else {
                preferences.remove(googleDriveChangesCursor)
            }
        }
    }

    val getIsGoogleDriveConnected: Flow<Boolean> = context.getDataStore().data
        .map { preferences ->
            preferences[isGoogleDriveConnected] ?: false
        }

    suspend fun setShowGoogleDriveInLibrary(show: Boolean) {
        context.getDataStore().edit { preferences ->
            preferences[showGoogleDriveInLibrary] = show
        }
    }

    val getShowGoogleDriveInLibrary: Flow<Boolean> = context.getDataStore().data
        .map { preferences ->
            preferences[showGoogleDriveInLibrary] ?: false
        }

    val isAnyAccountConnected: Flow<Boolean> = context.getDataStore().data
        .map { preferences ->
            // Premiumize counts as connected while its stored expiration lies in the future
            val premiumizeConnected = preferences[premiumizeUserExpiration]
                ?.let { expiration ->
                    if (expiration.length <= 10) {
                        false
                    } else {
                        // Instant.parse accepts only ISO-8601 instants with a zone, such as one
                        // ending in "Z". Any unparsable value is caught by runCatching and counts
                        // as not connected rather than throwing inside the flow.
                        runCatching { Instant.parse(expiration) }.getOrNull()?.isAfter(Instant.now()) == true
                    }
                } ?: false

            // True when any one of the three accounts qualifies. A missing Real-Debrid or Google
            // Drive flag reads as false.
            premiumizeConnected ||
                (preferences[isRealdebridConnected] ?: false) ||
                (preferences[isGoogleDriveConnected] ?: false)
        }

    suspend fun setIsRealdebridConnected(isConnected: Boolean) {
        context.getDataStore().edit { preferences ->
            preferences[isRealdebridConnected] = isConnected
        }
    }
}
