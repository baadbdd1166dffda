/*
 * Keeps account credentials, sync bookkeeping and playback settings in one Preferences DataStore,
 * and exposes each value as a Flow with a suspend setter next to it. Every reader maps the same
 * context.dataStore.data stream, so a write through any setter makes all collectors emit again.
 * Each setter runs one edit transaction, so the keys it touches change together or not at all.
 * Save calls store credentials and set the matching connected flag to true. Clear calls remove an
 * account's keys and write the flag false. The pending-sync string set acts as a queue without
 * duplicates, changed by read-modify-write inside edit.
 */
package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.model.SubtitleStyle
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate returns the same cached DataStore on every access for this
 * name, so every property and function below reads and writes one shared file through the
 * application context.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * User preference keys, the flows that read them and the functions that write them: debrid,
 * cloud and Trakt accounts, sync state and playback settings.
 */
@Singleton
class UserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    // The quoted key strings are the names persisted on disk. Renaming one leaves the old value
    // unreachable and the getter falls back to its default. The keys are public because the
    // Flow/Collector classes in this package read them from the preferences snapshot.
    val realDebridApiKey = stringPreferencesKey("real_debrid_api_key")
    // Set to true by both Real-Debrid save calls and to false by clearRealdebridData.
    // getIsRealdebridConnected and isAnyAccountConnected read a missing value as false.
    val isRealdebridConnected = booleanPreferencesKey("is_realdebrid_connected")
    val isDropboxConnected = booleanPreferencesKey("is_dropbox_connected")
    // Both timestamps are written only by setLastSyncRefresh and setLastMetadataFetch; no clear
    // call in this class removes them.
    val lastSyncRefresh = longPreferencesKey("last_sync_refresh")
    val lastMetadataFetch = longPreferencesKey("last_metadata_fetch")

    // Holds encoded SyncRequest entries
    val pendingSyncSourceIds = stringSetPreferencesKey("pending_sync_source_ids")

    // Cached Real-Debrid account details
    val realdebridUserLastFetched = longPreferencesKey("realdebrid_user_last_fetched")
    // Written one at a time by their setters, and removed together with realdebridUserLastFetched
    // by clearRealdebridData.
    val realdebridUserType = stringPreferencesKey("realdebrid_user_type")
    val realdebridUserExpiration = stringPreferencesKey("realdebrid_user_expiration")

    // Passing null to setPreferredMetadataLanguage removes the metadata language. The audio and
    // subtitle languages can only be overwritten through this class.
    val preferredMetadataLanguage = stringPreferencesKey("preferred_metadata_language")
    val preferredAudioLanguage = stringPreferencesKey("preferred_audio_language")
    val preferredSubtitleLanguage = stringPreferencesKey("preferred_subtitle_language")
    val subtitlesEnabledDefault = booleanPreferencesKey("subtitles_enabled_default")
    // Holds the JSON text written by setSubtitleStyle, usually produced by updateSubtitleStyle.
    val subtitleStyle = stringPreferencesKey("subtitle_style")
    // The library toggles default differently when absent: Dropbox reads false, while Real-Debrid,
    // Torbox, Alldebrid, Premiumize and Google Drive read true.
    val showDropboxInLibrary = booleanPreferencesKey("show_dropbox_in_library")
    val showRealdebridInLibrary = booleanPreferencesKey("show_realdebrid_in_library")
    val groupMoviesInCollections = booleanPreferencesKey("group_movies_in_collections")
    // Holds an AudioPassthroughMode constant name, read back through valueOf with a fallback to
    // AUTO.
    val audioPassthroughMode = stringPreferencesKey("audio_passthrough_mode")
    // Holds an AutoFrameRateMode constant name, with the same AUTO fallback on read.
    val autoFrameRateModeKey = stringPreferencesKey("auto_frame_rate_mode")
    val displayPlayerStats = booleanPreferencesKey("display_player_stats")
    val autoSkipSegments = booleanPreferencesKey("auto_skip_segments")
    // This flag and the player flags beside it read false when absent.
    val disableDolbyVisionProfile7 = booleanPreferencesKey("disable_dolby_vision_profile_7")
    val hideAdditionalDetailsData = booleanPreferencesKey("hide_additional_details_data")
    // The user the feature stores are currently bound to. null/blank = no active user.
    val activeUserId = stringPreferencesKey("active_user_id")

    // Real-Debrid OAuth credentials
    val realDebridRefreshToken = stringPreferencesKey("real_debrid_refresh_token")
    // saveRealDebridCredentials writes these only when they are non-null, so a later call that
    // passes null keeps the earlier value instead of erasing it.
    val realDebridClientId = stringPreferencesKey("real_debrid_client_id")
    val realDebridClientSecret = stringPreferencesKey("real_debrid_client_secret")

    // Torbox API
    val torboxApiKey = stringPreferencesKey("torbox_api_key")
    // Set by saveTorboxApiKey and cleared by clearTorboxData. showTorboxInLibrary survives the
    // clear.
    val isTorboxConnected = booleanPreferencesKey("is_torbox_connected")
    val torboxUserPlan = stringPreferencesKey("torbox_user_plan")
    val torboxUserExpiration = stringPreferencesKey("torbox_user_expiration")
    val showTorboxInLibrary = booleanPreferencesKey("show_torbox_in_library")

    // Alldebrid API
    val alldebridApiKey = stringPreferencesKey("alldebrid_api_key")
    // Set by saveAlldebridApiKey and written false by clearAlldebridData. The library toggle is
    // kept.
    val isAlldebridConnected = booleanPreferencesKey("is_alldebrid_connected")
    val alldebridUserPlan = stringPreferencesKey("alldebrid_user_plan")
    val alldebridUserExpiration = stringPreferencesKey("alldebrid_user_expiration")
    val showAlldebridInLibrary = booleanPreferencesKey("show_alldebrid_in_library")

    // Premiumize API
    val premiumizeApiKey = stringPreferencesKey("premiumize_api_key")
    // Like the Real-Debrid OAuth values, each of these is written only when
    // savePremiumizeCredentials receives a non-null value.
    val premiumizeRefreshToken = stringPreferencesKey("premiumize_refresh_token")
    val premiumizeClientId = stringPreferencesKey("premiumize_client_id")
    val premiumizeClientSecret = stringPreferencesKey("premiumize_client_secret")
    // Set to true by both Premiumize save calls and to false by clearPremiumizeData.
    val isPremiumizeConnected = booleanPreferencesKey("is_premiumize_connected")
    val premiumizeUserPlan = stringPreferencesKey("premiumize_user_plan")
    val premiumizeUserExpiration = stringPreferencesKey("premiumize_user_expiration")
    val showPremiumizeInLibrary = booleanPreferencesKey("show_premiumize_in_library")

    // Google Drive OAuth tokens
    val googleDriveAccessToken = stringPreferencesKey("google_drive_access_token")
    val googleDriveRefreshToken = stringPreferencesKey("google_drive_refresh_token")
    val googleDriveClientId = stringPreferencesKey("google_drive_client_id")
    val googleDriveClientSecret = stringPreferencesKey("google_drive_client_secret")
    // updateGoogleDriveAccessToken always replaces this together with the access token.
    val googleDriveAccessTokenExpiresAt = longPreferencesKey("google_drive_access_token_expires_at")
    // Set to true only by saveGoogleDriveCredentials. The token update calls leave it as it is.
    val isGoogleDriveConnected = booleanPreferencesKey("is_google_drive_connected")
    val showGoogleDriveInLibrary = booleanPreferencesKey("show_google_drive_in_library")
    // Removed by clearGoogleDriveData and by setGoogleDriveChangesCursor(null); otherwise it
    // persists across token refreshes.
    val googleDriveChangesCursor = stringPreferencesKey("google_drive_changes_cursor")

    // Trakt OAuth tokens
    val traktAccessToken = stringPreferencesKey("trakt_access_token")
    // clearTraktSession removes every Trakt key listed here.
    val traktRefreshToken = stringPreferencesKey("trakt_refresh_token")
    val traktTokenExpiresAt = longPreferencesKey("trakt_token_expires_at")
    val traktUsername = stringPreferencesKey("trakt_username")
    val traktAvatarUrl = stringPreferencesKey("trakt_avatar_url")
    // Stamped with System.currentTimeMillis() by saveTraktSession only. updateTraktTokens leaves
    // it unchanged.
    val traktConnectedAt = longPreferencesKey("trakt_connected_at")
    val traktScrobbleAllUsers = booleanPreferencesKey("trakt_scrobble_all_users")
    val traktHistoryImportedAt = longPreferencesKey("trakt_history_imported_at")
    val traktLastHealthCheckAt = longPreferencesKey("trakt_last_health_check_at")
    // Stored as an unchecked string and returned as is by getTraktLastHealthResult.
    val traktLastHealthResult = stringPreferencesKey("trakt_last_health_result")

    // Library management
    val autoRefreshLibrary = booleanPreferencesKey("auto_refresh_library")
    // Whether to keep library items that the originating debrid no longer lists.
    val keepUnavailableItems = booleanPreferencesKey("keep_unavailable_items")

    // The whole preferences snapshot, read by the Flow classes in this package.
    val userPreferencesFlow: Flow<Preferences> = context.dataStore.data

    // Each of these flows emits null while its key is absent. They are plain maps over the data
    // stream with no filtering of repeats, so an edit to an unrelated key also makes them emit
    // again, often with the same value.
    val getRealDebridApiKey: Flow<String?> = context.dataStore.data.map { it[realDebridApiKey] }
    val getRealDebridRefreshToken: Flow<String?> = context.dataStore.data.map { it[realDebridRefreshToken] }
    val getRealDebridClientId: Flow<String?> = context.dataStore.data.map { it[realDebridClientId] }
    val getRealDebridClientSecret: Flow<String?> = context.dataStore.data.map { it[realDebridClientSecret] }

    // Writes the key and sets the connected flag in one edit. Any stored refresh token, client id
    // or client secret is left as it is.
    suspend fun saveRealDebridApiKey(apiKey: String) {
        context.dataStore.edit { preferences ->
            preferences[realDebridApiKey] = apiKey
            preferences[isRealdebridConnected] = true
        }
    }

    // Use this instead of saveRealDebridApiKey when the login yields OAuth values. A null argument
    // skips its write rather than removing the key.
    suspend fun saveRealDebridCredentials(apiKey: String, refreshToken: String?, clientId: String?, clientSecret: String?) {
        context.dataStore.edit { preferences ->
            preferences[realDebridApiKey] = apiKey
            preferences[isRealdebridConnected] = true
            if (refreshToken != null) preferences[realDebridRefreshToken] = refreshToken
            if (clientId != null) preferences[realDebridClientId] = clientId
            if (clientSecret != null) preferences[realDebridClientSecret] = clientSecret
        }
    }

    // Removes the credentials and the cached account details, and writes false to the connected
    // flag. showRealdebridInLibrary is kept, so a reconnect restores the user's library choice.
    suspend fun clearRealdebridData() {
        context.dataStore.edit { preferences ->
            preferences.remove(realDebridApiKey)
            preferences.remove(realDebridRefreshToken)
            preferences.remove(realDebridClientId)
            preferences.remove(realDebridClientSecret)
            preferences.remove(realdebridUserLastFetched)
            preferences.remove(realdebridUserType)
            preferences.remove(realdebridUserExpiration)
            preferences[isRealdebridConnected] = false
        }
    }

    // Each stored entry is one SyncRequest.encode() string in a set, so identical requests
    // collapse to one. A missing key and an empty set both give an empty list.
    val pendingSyncQueue: Flow<List<SyncRequest>> = context.dataStore.data
        .map { preferences -> (preferences[pendingSyncSourceIds] ?: emptySet()).map { SyncRequest.decode(it) } }

    // The request is encoded before the edit starts. Adding an encoded string that is already in
    // the set changes nothing, so calling enqueueSync("a") twice leaves one entry. Requests with
    // different flags stay separate only if their encoded strings differ.
    suspend fun enqueueSync(sourceInstanceId: String?, force: Boolean = false, resetOverrides: Boolean = false) {
        val entry = SyncRequest(sourceInstanceId, force, resetOverrides).encode()
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: emptySet()
            preferences[pendingSyncSourceIds] = current + entry
        }
    }

    // Matching is on the encoded string, so the request must encode to exactly the stored entry to
    // be removed. When no key is stored, this writes an empty set.
    suspend fun dequeueSync(request: SyncRequest) {
        val entry = request.encode()
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: emptySet()
            preferences[pendingSyncSourceIds] = current - entry
        }
    }

    // Decodes each entry and drops every request whose source id matches, whatever its force and
    // reset flags. Example: entries for sources a (forced), a and b with sourceId "a" leave only
    // b.
    suspend fun removePendingSyncForSource(sourceId: String) {
        context.dataStore.edit { preferences ->
            val current = preferences[pendingSyncSourceIds] ?: return@edit
            preferences[pendingSyncSourceIds] = current.filter { encoded ->
                SyncRequest.decode(encoded).sourceInstanceId != sourceId
            }.toSet()
        }
    }

    // Queues a plain request: force and resetOverrides keep their false defaults.
    suspend fun setSyncPendingForSource(sourceId: String) {
        enqueueSync(sourceId)
    }

    // Emits null until the account details were first fetched.
    val getRealdebridUserLastFetched: Flow<Long?> = context.dataStore.data.map { it[realdebridUserLastFetched] }
    // Like the fetch time, these emit null until written or after clearRealdebridData.
    val getRealdebridUserType: Flow<String?> = context.dataStore.data.map { it[realdebridUserType] }
    val getRealdebridUserExpiration: Flow<String?> = context.dataStore.data.map { it[realdebridUserExpiration] }

    // The fetch time, type and expiration are written in three separate edits, so a collector can
    // see one of them updated before the others.
    suspend fun setRealdebridUserLastFetched(timestamp: Long) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserLastFetched] = timestamp
        }
    }

    suspend fun setRealdebridUserType(userType: String) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserType] = userType
        }
    }

    suspend fun setRealdebridUserExpiration(expiration: String) {
        context.dataStore.edit { preferences ->
            preferences[realdebridUserExpiration] = expiration
        }
    }

    // Only setIsDropboxConnected writes this flag; this class stores no Dropbox credentials.
    val getIsDropboxConnected: Flow<Boolean> = context.dataStore.data.map { it[isDropboxConnected] ?: false }

    suspend fun setIsDropboxConnected(isConnected: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[isDropboxConnected] = isConnected
        }
    }

    // Writes the flag alone. The API key and tokens stay as they are, so setting it false is not
    // the same as clearRealdebridData.
    val getIsRealdebridConnected: Flow<Boolean> = context.dataStore.data.map { it[isRealdebridConnected] ?: false }

    suspend fun setIsRealdebridConnected(isConnected: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[isRealdebridConnected] = isConnected
        }
    }

    // Connected reads false when absent, and the library toggle reads true.
    val getIsTorboxConnected: Flow<Boolean> = context.dataStore.data.map { it[isTorboxConnected] ?: false }
    val getTorboxApiKey: Flow<String?> = context.dataStore.data.map { it[torboxApiKey] }
    val getTorboxUserPlan: Flow<String?> = context.dataStore.data.map { it[torboxUserPlan] }
    val getTorboxUserExpiration: Flow<String?> = context.dataStore.data.map { it[torboxUserExpiration] }
    val getShowTorboxInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showTorboxInLibrary] ?: true }

    // Saving a key also marks the account as connected.
    suspend fun saveTorboxApiKey(apiKey: String) {
        context.dataStore.edit { preferences ->
            preferences[torboxApiKey] = apiKey
            preferences[isTorboxConnected] = true
        }
    }

    // Removes the key, plan and expiration and writes false to the connected flag. The library
    // toggle is kept.
    suspend fun clearTorboxData() {
        context.dataStore.edit { preferences ->
            preferences.remove(torboxApiKey)
            preferences.remove(torboxUserPlan)
            preferences.remove(torboxUserExpiration)
            preferences[isTorboxConnected] = false
        }
    }

    // Plan and expiration are each written in their own edit.
    suspend fun setTorboxUserPlan(plan: String) {
        context.dataStore.edit { preferences ->
            preferences[torboxUserPlan] = plan
        }
    }

    suspend fun setTorboxUserExpiration(expiration: String) {
        context.dataStore.edit { preferences ->
            preferences[torboxUserExpiration] = expiration
        }
    }

    suspend fun setShowTorboxInLibrary(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[showTorboxInLibrary] = show
        }
    }

    // Connected reads false when absent, and the library toggle reads true.
    val getIsAlldebridConnected: Flow<Boolean> = context.dataStore.data.map { it[isAlldebridConnected] ?: false }
    val getAlldebridApiKey: Flow<String?> = context.dataStore.data.map { it[alldebridApiKey] }
    val getAlldebridUserPlan: Flow<String?> = context.dataStore.data.map { it[alldebridUserPlan] }
    val getAlldebridUserExpiration: Flow<String?> = context.dataStore.data.map { it[alldebridUserExpiration] }
    val getShowAlldebridInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showAlldebridInLibrary] ?: true }

    // Saving a key also marks the account as connected.
    suspend fun saveAlldebridApiKey(apiKey: String) {
        context.dataStore.edit { preferences ->
            preferences[alldebridApiKey] = apiKey
            preferences[isAlldebridConnected] = true
        }
    }

    // Removes the key, plan and expiration and writes false to the connected flag.
    // showAlldebridInLibrary is kept.
    suspend fun clearAlldebridData() {
        context.dataStore.edit { prefs ->
            prefs.remove(alldebridApiKey)
            prefs.remove(alldebridUserPlan)
            prefs.remove(alldebridUserExpiration)
            prefs[isAlldebridConnected] = false
        }
    }

    // Single-key setters, each in its own edit.
    suspend fun setAlldebridUserPlan(plan: String) {
        context.dataStore.edit { it[alldebridUserPlan] = plan }
    }

    suspend fun setAlldebridUserExpiration(expiration: String) {
        context.dataStore.edit { it[alldebridUserExpiration] = expiration }
    }

    suspend fun setShowAlldebridInLibrary(show: Boolean) {
        context.dataStore.edit { it[showAlldebridInLibrary] = show }
    }

    // Connected reads false when absent, the library toggle reads true, and the others read null.
    val getPremiumizeApiKey: Flow<String?> = context.dataStore.data.map { it[premiumizeApiKey] }
    val getPremiumizeRefreshToken: Flow<String?> = context.dataStore.data.map { it[premiumizeRefreshToken] }
    val getPremiumizeClientId: Flow<String?> = context.dataStore.data.map { it[premiumizeClientId] }
    val getPremiumizeClientSecret: Flow<String?> = context.dataStore.data.map { it[premiumizeClientSecret] }
    val getIsPremiumizeConnected: Flow<Boolean> = context.dataStore.data.map { it[isPremiumizeConnected] ?: false }
    val getPremiumizeUserPlan: Flow<String?> = context.dataStore.data.map { it[premiumizeUserPlan] }
    val getPremiumizeUserExpiration: Flow<String?> = context.dataStore.data.map { it[premiumizeUserExpiration] }
    val getShowPremiumizeInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showPremiumizeInLibrary] ?: true }

    // The null defaults let callers that have only an API key use this form. Each null skips its
    // write, so OAuth values saved before stay in place.
    suspend fun savePremiumizeCredentials(
        apiKey: String,
        refreshToken: String? = null,
        clientId: String? = null,
        clientSecret: String? = null
    ) {
        context.dataStore.edit { prefs ->
            prefs[premiumizeApiKey] = apiKey
            prefs[isPremiumizeConnected] = true
            refreshToken?.let { prefs[premiumizeRefreshToken] = it }
            clientId?.let { prefs[premiumizeClientId] = it }
            clientSecret?.let { prefs[premiumizeClientSecret] = it }
        }
    }

    // Same effect as savePremiumizeCredentials with every optional value null.
    suspend fun savePremiumizeApiKey(apiKey: String) {
        context.dataStore.edit { prefs ->
            prefs[premiumizeApiKey] = apiKey
            prefs[isPremiumizeConnected] = true
        }
    }

    // Removes the credentials, plan and expiration and writes false to the connected flag. The
    // library toggle is kept.
    suspend fun clearPremiumizeData() {
        context.dataStore.edit { prefs ->
            prefs.remove(premiumizeApiKey)
            prefs.remove(premiumizeRefreshToken)
            prefs.remove(premiumizeClientId)
            prefs.remove(premiumizeClientSecret)
            prefs.remove(premiumizeUserPlan)
            prefs.remove(premiumizeUserExpiration)
            prefs[isPremiumizeConnected] = false
        }
    }

    // Plan and expiration are written in separate edits.
    suspend fun setPremiumizeUserPlan(plan: String) {
        context.dataStore.edit { it[premiumizeUserPlan] = plan }
    }

    suspend fun setPremiumizeUserExpiration(expiration: String) {
        context.dataStore.edit { preferences ->
            preferences[premiumizeUserExpiration] = expiration
        }
    }

    suspend fun setShowPremiumizeInLibrary(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[showPremiumizeInLibrary] = show
        }
    }

    // Connected reads false when absent, the library toggle reads true, and the rest read null.
    val getGoogleDriveAccessToken: Flow<String?> = context.dataStore.data.map { it[googleDriveAccessToken] }
    val getGoogleDriveRefreshToken: Flow<String?> = context.dataStore.data.map { it[googleDriveRefreshToken] }
    val getGoogleDriveClientId: Flow<String?> = context.dataStore.data.map { it[googleDriveClientId] }
    val getGoogleDriveClientSecret: Flow<String?> = context.dataStore.data.map { it[googleDriveClientSecret] }
    val getGoogleDriveAccessTokenExpiresAt: Flow<Long?> = context.dataStore.data.map { it[googleDriveAccessTokenExpiresAt] }
    val getIsGoogleDriveConnected: Flow<Boolean> = context.dataStore.data.map { it[isGoogleDriveConnected] ?: false }
    val getGoogleDriveChangesCursor: Flow<String?> = context.dataStore.data.map { it[googleDriveChangesCursor] }
    val getShowGoogleDriveInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showGoogleDriveInLibrary] ?: true }

    // Unlike the debrid save calls, every value here is required and overwritten, so a new session
    // fully replaces the last one. The changes cursor is left as it is.
    suspend fun saveGoogleDriveCredentials(
        accessToken: String,
        refreshToken: String,
        clientId: String,
        clientSecret: String,
        accessTokenExpiresAt: Long
    ) {
        context.dataStore.edit { preferences ->
            preferences[googleDriveAccessToken] = accessToken
            preferences[googleDriveRefreshToken] = refreshToken
            preferences[googleDriveClientId] = clientId
            preferences[googleDriveClientSecret] = clientSecret
            preferences[googleDriveAccessTokenExpiresAt] = accessTokenExpiresAt
            preferences[isGoogleDriveConnected] = true
        }
    }

    // Replaces the access token and its expiry in one edit, so a reader never sees a new token
    // paired with the old expiry. The refresh token and connected flag are not touched.
    suspend fun updateGoogleDriveAccessToken(
        accessToken: String,
        expiresAt: Long
    ) {
        context.dataStore.edit { preferences ->
            preferences[googleDriveAccessToken] = accessToken
            preferences[googleDriveAccessTokenExpiresAt] = expiresAt
        }
    }

    // Writes only the refresh token, for when a refresh returns a new one.
    suspend fun updateGoogleDriveRefreshToken(refreshToken: String) {
        context.dataStore.edit { preferences ->
            preferences[googleDriveRefreshToken] = refreshToken
        }
    }

    // Removes the tokens, client values, expiry and changes cursor, and writes false to the
    // connected flag. showGoogleDriveInLibrary is kept.
    suspend fun clearGoogleDriveData() {
        context.dataStore.edit { preferences ->
            preferences.remove(googleDriveAccessToken)
            preferences.remove(googleDriveRefreshToken)
            preferences.remove(googleDriveClientId)
            preferences.remove(googleDriveClientSecret)
            preferences.remove(googleDriveAccessTokenExpiresAt)
            preferences.remove(googleDriveChangesCursor)
            preferences[isGoogleDriveConnected] = false
        }
    }

    // Passing null removes the key, so getGoogleDriveChangesCursor emits null just as before the
    // first write.
    suspend fun setGoogleDriveChangesCursor(token: String?) {
        context.dataStore.edit { preferences ->
            if (token != null) {
                preferences[googleDriveChangesCursor] = token
            } else {
                preferences.remove(googleDriveChangesCursor)
            }
        }
    }

    // Library toggle only; it is not touched by the connect or clear calls.
    suspend fun setShowGoogleDriveInLibrary(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[showGoogleDriveInLibrary] = show
        }
    }

    // Merges six connected flags. Trakt is not among them. combine waits until each mapped flow
    // has emitted once, then emits the OR of the latest values whenever any one changes, so a
    // single edit can produce more than one emission. Example: only Dropbox set → true; every flag
    // false or absent → false.
    val isAnyAccountConnected: Flow<Boolean> = combine(
        context.dataStore.data.map { it[isRealdebridConnected] ?: false },
        context.dataStore.data.map { it[isTorboxConnected] ?: false },
        context.dataStore.data.map { it[isAlldebridConnected] ?: false },
        context.dataStore.data.map { it[isPremiumizeConnected] ?: false },
        context.dataStore.data.map { it[isDropboxConnected] ?: false },
        context.dataStore.data.map { it[isGoogleDriveConnected] ?: false },
    ) { values -> values.any { it } }

    // The sync and metadata timestamps emit null until first written.
    val getLastSyncRefresh: Flow<Long?> = context.dataStore.data.map { it[lastSyncRefresh] }
    // Emits null until setLastMetadataFetch has run.
    val getLastMetadataFetch: Flow<Long?> = context.dataStore.data.map { it[lastMetadataFetch] }

    // These setters store whatever timestamp they are given, in its own edit.
    suspend fun setLastSyncRefresh(timestamp: Long) {
        context.dataStore.edit { it[lastSyncRefresh] = timestamp }
    }

    suspend fun setLastMetadataFetch(timestamp: Long) {
        context.dataStore.edit { it[lastMetadataFetch] = timestamp }
    }

    // Each emits null when unset, leaving the choice of default to the caller.
    val getPreferredMetadataLanguage: Flow<String?> = context.dataStore.data.map { it[preferredMetadataLanguage] }
    val getPreferredAudioLanguage: Flow<String?> = context.dataStore.data.map { it[preferredAudioLanguage] }
    val getPreferredSubtitleLanguage: Flow<String?> = context.dataStore.data.map { it[preferredSubtitleLanguage] }

    // A null language removes the key, so the getter goes back to emitting null.
    suspend fun setPreferredMetadataLanguage(language: String?) {
        context.dataStore.edit {
            if (language != null) it[preferredMetadataLanguage] = language
            else it.remove(preferredMetadataLanguage)
        }
    }

    // The audio and subtitle setters take non-null values only, so once set these languages cannot
    // be reset to unset through this class.
    suspend fun setPreferredAudioLanguage(language: String) {
        context.dataStore.edit { it[preferredAudioLanguage] = language }
    }

    suspend fun setPreferredSubtitleLanguage(language: String) {
        context.dataStore.edit { it[preferredSubtitleLanguage] = language }
    }

    // Subtitles read as off by default.
    val getSubtitlesEnabledDefault: Flow<Boolean> = context.dataStore.data.map { it[subtitlesEnabledDefault] ?: false }

    suspend fun setSubtitlesEnabledDefault(enabled: Boolean) {
        context.dataStore.edit { it[subtitlesEnabledDefault] = enabled }
    }

    // Subtitle styling stored as a JSON string.
    val getSubtitleStyle: Flow<String?> = context.dataStore.data.map { it[subtitleStyle] }

    // The string is stored as given, without parsing. Any text written here is what
    // getSubtitleStyle returns.
    suspend fun setSubtitleStyle(styleJson: String) {
        context.dataStore.edit { it[subtitleStyle] = styleJson }
    }

    // Serialized with Gson, the form the subtitle style readers parse.
    suspend fun updateSubtitleStyle(style: SubtitleStyle) {
        // Gson().toJson writes the SubtitleStyle's fields as JSON, and the result replaces the
        // stored string whole.
        setSubtitleStyle(Gson().toJson(style))
    }

    // Dropbox reads false when absent, Real-Debrid true.
    val getShowDropboxInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showDropboxInLibrary] ?: false }
    val getShowRealdebridInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showRealdebridInLibrary] ?: true }

    suspend fun setShowDropboxInLibrary(show: Boolean) {
        context.dataStore.edit { it[showDropboxInLibrary] = show }
    }

    suspend fun setShowRealdebridInLibrary(show: Boolean) {
        context.dataStore.edit { it[showRealdebridInLibrary] = show }
    }

    // Grouping reads false when absent.
    val getGroupMoviesInCollections: Flow<Boolean> = context.dataStore.data.map { it[groupMoviesInCollections] ?: false }

    suspend fun setGroupMoviesInCollections(group: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[groupMoviesInCollections] = group
        }
    }

    // Stored as the enum name; an unknown or missing value falls back to AUTO.
    val getAudioPassthroughMode: Flow<AudioPassthroughMode> = context.dataStore.data
        .map {
            // runCatching turns the exception valueOf throws for an unknown name into null, so a
            // stored name that is no longer a constant reads as AUTO instead of failing the flow.
            // Example: "X" → AUTO; absent → AUTO.
            it[audioPassthroughMode]
                ?.let { name -> runCatching { AudioPassthroughMode.valueOf(name) }.getOrNull() }
                ?: AudioPassthroughMode.AUTO
        }

    // The constant's name is what gets persisted, so renaming an enum constant resets stored
    // values to AUTO on the next read.
    suspend fun setAudioPassthroughMode(mode: AudioPassthroughMode) {
        context.dataStore.edit { it[audioPassthroughMode] = mode.name }
    }

    // Stored as the enum name; an unknown or missing value falls back to AUTO.
    val getAutoFrameRateMode: Flow<AutoFrameRateMode> = context.dataStore.data
        .map {
            // Same fallback as audio passthrough: an unknown or absent name gives
            // AutoFrameRateMode.AUTO.
            it[autoFrameRateModeKey]
                ?.let { name -> runCatching { AutoFrameRateMode.valueOf(name) }.getOrNull() }
                ?: AutoFrameRateMode.AUTO
        }

    // Persists the constant name, so renaming it falls back to AUTO on read.
    suspend fun setAutoFrameRateMode(mode: AutoFrameRateMode) {
        context.dataStore.edit { it[autoFrameRateModeKey] = mode.name }
    }

    // All four player flags read false when absent.
    val getDisplayPlayerStats: Flow<Boolean> = context.dataStore.data.map { it[displayPlayerStats] ?: false }
    val getAutoSkipSegments: Flow<Boolean> = context.dataStore.data.map { it[autoSkipSegments] ?: false }
    val getDisableDolbyVisionProfile7: Flow<Boolean> = context.dataStore.data.map { it[disableDolbyVisionProfile7] ?: false }
    val getHideAdditionalDetailsData: Flow<Boolean> = context.dataStore.data.map { it[hideAdditionalDetailsData] ?: false }

    // Each of these flag setters runs its own single-key edit.
    suspend fun setDisplayPlayerStats(enabled: Boolean) {
        context.dataStore.edit { it[displayPlayerStats] = enabled }
    }

    suspend fun setAutoSkipSegments(enabled: Boolean) {
        context.dataStore.edit { it[autoSkipSegments] = enabled }
    }

    suspend fun setDisableDolbyVisionProfile7(disabled: Boolean) {
        context.dataStore.edit { it[disableDolbyVisionProfile7] = disabled }
    }

    suspend fun setHideAdditionalDetailsData(enabled: Boolean) {
        context.dataStore.edit { it[hideAdditionalDetailsData] = enabled }
    }

    // Auto refresh reads true when absent, and keeping unavailable items reads false.
    val getAutoRefreshLibrary: Flow<Boolean> = context.dataStore.data.map { it[autoRefreshLibrary] ?: true }
    val getKeepUnavailableItems: Flow<Boolean> = context.dataStore.data.map { it[keepUnavailableItems] ?: false }

    // Single-key setters for the library management flags.
    suspend fun setAutoRefreshLibrary(enabled: Boolean) {
        context.dataStore.edit { it[autoRefreshLibrary] = enabled }
    }

    suspend fun setKeepUnavailableItems(enabled: Boolean) {
        context.dataStore.edit { it[keepUnavailableItems] = enabled }
    }

    // Trakt
    val getTraktAccessToken: Flow<String?> = context.dataStore.data.map { it[traktAccessToken] }
    // Emits null before the first session and after clearTraktSession.
    val getTraktRefreshToken: Flow<String?> = context.dataStore.data.map { it[traktRefreshToken] }
    // The Trakt timestamps emit null until written.
    val getTraktTokenExpiresAt: Flow<Long?> = context.dataStore.data.map { it[traktTokenExpiresAt] }
    // Username and avatar are null when the session had none, because the writers remove the key
    // for a null value.
    val getTraktUsername: Flow<String?> = context.dataStore.data.map { it[traktUsername] }
    val getTraktAvatarUrl: Flow<String?> = context.dataStore.data.map { it[traktAvatarUrl] }
    // Connection comes from the access token, not from a stored flag: a null or empty token reads
    // false. Removing the token in clearTraktSession is what turns it false.
    val isTraktConnected: Flow<Boolean> = context.dataStore.data.map { !it[traktAccessToken].isNullOrEmpty() }
    val getTraktScrobbleAllUsers: Flow<Boolean> = context.dataStore.data.map { it[traktScrobbleAllUsers] ?: false }
    // Null until setTraktHistoryImportedAt runs, and again after clearTraktSession.
    val getTraktHistoryImportedAt: Flow<Long?> = context.dataStore.data.map { it[traktHistoryImportedAt] }
    val getTraktLastHealthCheckAt: Flow<Long?> = context.dataStore.data.map { it[traktLastHealthCheckAt] }
    val getTraktLastHealthResult: Flow<String?> = context.dataStore.data.map { it[traktLastHealthResult] }

    // Writes the tokens and expiry and replaces or removes the profile fields, so a null from the
    // new session does not keep the previous account's name or avatar. The scrobble, import and
    // health fields are left as they were.
    suspend fun saveTraktSession(
        accessToken: String,
        refreshToken: String,
        expiresAt: Long,
        username: String?,
        avatarUrl: String?
    ) {
        context.dataStore.edit { prefs ->
            prefs[traktAccessToken] = accessToken
            prefs[traktRefreshToken] = refreshToken
            prefs[traktTokenExpiresAt] = expiresAt
            if (username != null) prefs[traktUsername] = username else prefs.remove(traktUsername)
            if (avatarUrl != null) prefs[traktAvatarUrl] = avatarUrl else prefs.remove(traktAvatarUrl)
            // Wall-clock milliseconds of this call, written only here.
            prefs[traktConnectedAt] = System.currentTimeMillis()
        }
    }

    // For a token refresh: changes only the tokens and expiry, leaving the profile and
    // traktConnectedAt as they were.
    suspend fun updateTraktTokens(accessToken: String, refreshToken: String, expiresAt: Long) {
        context.dataStore.edit { prefs ->
            prefs[traktAccessToken] = accessToken
            prefs[traktRefreshToken] = refreshToken
            prefs[traktTokenExpiresAt] = expiresAt
        }
    }

    // A null value removes its key instead of keeping the old one.
    suspend fun updateTraktProfile(username: String?, avatarUrl: String?) {
        context.dataStore.edit { prefs ->
            if (username != null) prefs[traktUsername] = username else prefs.remove(traktUsername)
            if (avatarUrl != null) prefs[traktAvatarUrl] = avatarUrl else prefs.remove(traktAvatarUrl)
        }
    }

    // Removes every Trakt key, including the scrobble setting and the import and health
    // timestamps. After disconnecting, getTraktScrobbleAllUsers reads false and those timestamp
    // flows emit null.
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

    // These Trakt setters each write one key in its own edit.
    suspend fun setTraktScrobbleAllUsers(enabled: Boolean) {
        context.dataStore.edit { it[traktScrobbleAllUsers] = enabled }
    }

    suspend fun setTraktHistoryImportedAt(timestamp: Long) {
        context.dataStore.edit { it[traktHistoryImportedAt] = timestamp }
    }

    suspend fun setTraktLastHealthCheckAt(timestamp: Long) {
        context.dataStore.edit { it[traktLastHealthCheckAt] = timestamp }
    }

    // The string is stored unchecked.
    suspend fun setTraktLastHealthResult(name: String) {
        context.dataStore.edit { it[traktLastHealthResult] = name }
    }

    // The user the feature stores are currently bound to; blank ids read as null.
    val getActiveUserId: Flow<String?> = context.dataStore.data.map { it[activeUserId]?.takeIf { id -> id.isNotBlank() } }

    // A blank id is stored as given, but getActiveUserId reads it back as null, the same as after
    // clearActiveUserId. Example: "  " → null.
    suspend fun setActiveUserId(userId: String) {
        context.dataStore.edit { it[activeUserId] = userId }
    }

    // Removes the key, so getActiveUserId emits null.
    suspend fun clearActiveUserId() {
        context.dataStore.edit { it.remove(activeUserId) }
    }
}
