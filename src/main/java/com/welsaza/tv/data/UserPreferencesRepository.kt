/*
 * Stores the app's user settings and account state in the Preferences DataStore reached through
 * context.dataStore, with one typed key for each value. Each key has a Flow getter built from the
 * DataStore data stream, so collectors get a new value after any later write. Each key also has a
 * suspend setter that runs one edit transaction. Missing keys read as null, false, true or ROW,
 * depending on the getter. The Real-Debrid save and clear methods change the API key and the
 * connected flag in the same transaction, so a reader never sees one updated without the other.
 */
package com.welsaza.tv.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class UserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * These strings are the names under which values are persisted, so renaming one makes any
     * value already saved under the old name unreadable through this class.
     */
    private val realDebridApiKey = stringPreferencesKey("realdebrid_api_key")
    private val isRealdebridConnected = booleanPreferencesKey("is_realdebrid_connected")
    private val isDropboxConnected = booleanPreferencesKey("is_dropbox_connected")
    private val lastSyncRefresh = longPreferencesKey("last_sync_refresh")
    private val lastMetadataFetch = longPreferencesKey("last_metadata_fetch")
    private val syncPending = booleanPreferencesKey("sync_pending")
    private val realdebridUserLastFetched = longPreferencesKey("realdebrid_user_last_fetched")
    private val realdebridUserType = stringPreferencesKey("realdebrid_user_type")
    private val realdebridUserExpiration = stringPreferencesKey("realdebrid_user_expiration")
    private val preferredAudioLanguage = stringPreferencesKey("preferred_audio_language")
    private val preferredSubtitleLanguage = stringPreferencesKey("preferred_subtitle_language")
    private val subtitlesEnabledDefault = booleanPreferencesKey("subtitles_enabled_default")
    private val subtitleStyle = stringPreferencesKey("subtitle_style")
    /**
     * Unlike the other keys these two are public, so code outside the class can refer to them
     * directly.
     */
    val showDropboxInLibrary = booleanPreferencesKey("show_dropbox_in_library")
    val showRealdebridInLibrary = booleanPreferencesKey("show_realdebrid_in_library")
    private val layoutViewType = stringPreferencesKey("layout_view_type")
    private val groupMoviesInCollections = booleanPreferencesKey("group_movies_in_collections")

    // --- Getters (Flows) ---
    val getRealDebridApiKey: Flow<String?> = context.dataStore.data.map { it[realDebridApiKey] }
    /**
     * The flag reads as false until setSyncPending has written it once.
     */
    val isSyncPending: Flow<Boolean> = context.dataStore.data.map { it[syncPending] ?: false }
    val getRealdebridUserLastFetched: Flow<Long?> = context.dataStore.data.map { it[realdebridUserLastFetched] }
    val getRealdebridUserType: Flow<String?> = context.dataStore.data.map { it[realdebridUserType] }
    val getRealdebridUserExpiration: Flow<String?> = context.dataStore.data.map { it[realdebridUserExpiration] }
    
    /**
     * Both connection flags default to false when nothing has been stored.
     */
    val getIsDropboxConnected: Flow<Boolean> = context.dataStore.data.map { it[isDropboxConnected] ?: false }
    val getIsRealdebridConnected: Flow<Boolean> = context.dataStore.data.map { it[isRealdebridConnected] ?: false }
    
    /**
     * combine waits until both flags have produced a value, then re-emits whenever either changes,
     * so the result is true as soon as one account is marked connected.
     */
    val isAnyAccountConnected: Flow<Boolean> = combine(
        getIsDropboxConnected,
        getIsRealdebridConnected
    ) { dropbox, realdebrid -> dropbox || realdebrid }

    /**
     * These timestamps stay null until their setters run, which lets callers tell "never done"
     * apart from a real time.
     */
    val getLastSyncRefresh: Flow<Long?> = context.dataStore.data.map { it[lastSyncRefresh] }
    val getLastMetadataFetch: Flow<Long?> = context.dataStore.data.map { it[lastMetadataFetch] }
    
    val getPreferredAudioLanguage: Flow<String?> = context.dataStore.data.map { it[preferredAudioLanguage] }
    val getPreferredSubtitleLanguage: Flow<String?> = context.dataStore.data.map { it[preferredSubtitleLanguage] }
    /**
     * Subtitles count as off by default until a choice is saved.
     */
    val getSubtitlesEnabledDefault: Flow<Boolean> = context.dataStore.data.map { it[subtitlesEnabledDefault] ?: false }
    val getSubtitleStyle: Flow<String?> = context.dataStore.data.map { it[subtitleStyle] }
    
    /**
     * Both library sources default to visible, so a source is hidden only after false has been
     * stored for it.
     */
    val getShowDropboxInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showDropboxInLibrary] ?: true }
    val getShowRealdebridInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showRealdebridInLibrary] ?: true }
    /**
     * The view type is stored as the enum constant's name. A missing name and a name that matches
     * no constant both give ROW, because valueOf throws for unknown names and the catch turns that
     * into the default.
     */
    val getLayoutViewType: Flow<LayoutViewType> = context.dataStore.data.map { prefs ->
        val name = prefs[layoutViewType]
        try {
            if (name != null) LayoutViewType.valueOf(name) else LayoutViewType.ROW
        } catch (_: Exception) {
            LayoutViewType.ROW
        }
    }
    val getGroupMoviesInCollections: Flow<Boolean> = context.dataStore.data.map { it[groupMoviesInCollections] ?: false }

    // --- Setters (Suspend) ---
    suspend fun saveRealDebridApiKey(apiKey: String) {
        // Saving a key also marks Real-Debrid as connected in the same edit, so
        // isAnyAccountConnected becomes true.
        context.dataStore.edit { 
            it[realDebridApiKey] = apiKey 
            it[isRealdebridConnected] = true
        }
    }

    /**
     * The cached account fields are removed together with the key. The flag is written as false
     * rather than removed, and the getter reads false in either case.
     */
    suspend fun clearRealdebridData() {
        context.dataStore.edit {
            it.remove(realDebridApiKey)
            it.remove(realdebridUserLastFetched)
            it.remove(realdebridUserType)
            it.remove(realdebridUserExpiration)
            it[isRealdebridConnected] = false
        }
    }

    suspend fun setSyncPending(isPending: Boolean) {
        context.dataStore.edit { it[syncPending] = isPending }
    }
    
    /**
     * The timestamp is stored exactly as passed, so its unit is whatever the caller uses.
     */
    suspend fun setRealdebridUserLastFetched(timestamp: Long) {
        context.dataStore.edit { it[realdebridUserLastFetched] = timestamp }
    }

    suspend fun setRealdebridUserType(userType: String) {
        context.dataStore.edit { it[realdebridUserType] = userType }
    }

    suspend fun setRealdebridUserExpiration(expiration: String) {
        context.dataStore.edit { it[realdebridUserExpiration] = expiration }
    }
    
    suspend fun setIsDropboxConnected(isConnected: Boolean) {
        context.dataStore.edit {
            it[isDropboxConnected] = isConnected
        }
    }

    /**
     * Only the flag changes here, and a stored API key is kept.
     */
    suspend fun setIsRealdebridConnected(isConnected: Boolean) {
        context.dataStore.edit {
            it[isRealdebridConnected] = isConnected
        }
    }
    
    suspend fun setLastSyncRefresh(timestamp: Long) {
        context.dataStore.edit { it[lastSyncRefresh] = timestamp }
    }
    
    suspend fun setLastMetadataFetch(timestamp: Long) {
        context.dataStore.edit { it[lastMetadataFetch] = timestamp }
    }
    
    suspend fun setPreferredAudioLanguage(language: String) {
        context.dataStore.edit { it[preferredAudioLanguage] = language }
    }
    
    suspend fun setPreferredSubtitleLanguage(language: String) {
        context.dataStore.edit { it[preferredSubtitleLanguage] = language }
    }
    
    suspend fun setSubtitlesEnabledDefault(enabled: Boolean) {
        context.dataStore.edit { it[subtitlesEnabledDefault] = enabled }
    }
    
    /**
     * The style is stored as an opaque string, and getSubtitleStyle returns it unparsed.
     */
    suspend fun setSubtitleStyle(styleJson: String) {
        context.dataStore.edit { it[subtitleStyle] = styleJson }
    }

    suspend fun setShowDropboxInLibrary(show: Boolean) {
        context.dataStore.edit { it[showDropboxInLibrary] = show }
    }

    suspend fun setShowRealdebridInLibrary(show: Boolean) {
        context.dataStore.edit { it[showRealdebridInLibrary] = show }
    }

    /**
     * The stored value is viewType.name, which getLayoutViewType reads back with valueOf.
     */
    suspend fun setLayoutViewType(viewType: LayoutViewType) {
        context.dataStore.edit { it[layoutViewType] = viewType.name }
    }

    suspend fun setGroupMoviesInCollections(group: Boolean) {
        context.dataStore.edit { it[groupMoviesInCollections] = group }
    }
}
