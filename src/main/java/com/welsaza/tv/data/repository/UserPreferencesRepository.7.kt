package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class UserPreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * These key strings are what is on disk. Changing one leaves the old value unreachable, so
     * readers see the missing-key default.
     */
    private val lastSyncRefresh = longPreferencesKey("last_sync_refresh")
    private val lastMetadataFetch = longPreferencesKey("last_metadata_fetch")
    private val preferredMetadataLanguage = stringPreferencesKey("preferred_metadata_language")
    private val preferredAudioLanguage = stringPreferencesKey("preferred_audio_language")
    private val preferredSubtitleLanguage = stringPreferencesKey("preferred_subtitle_language")
    private val subtitlesEnabledDefault = booleanPreferencesKey("subtitles_enabled_default")
    private val subtitleStyle = stringPreferencesKey("subtitle_style_json")
    private val groupMoviesInCollections = booleanPreferencesKey("group_movies_in_collections")
    private val audioPassthroughMode = stringPreferencesKey("audio_passthrough_mode")
    private val autoFrameRateMode = stringPreferencesKey("auto_frame_rate_mode")

    /**
     * The data flow emits on every edit to any key, so collectors can receive the same value
     * repeatedly.
     */
    val getLastSyncRefresh: Flow<Long?> = context.dataStore.data
        .map { it[lastSyncRefresh] }

    suspend fun setLastSyncRefresh(timestamp: Long) {
        context.dataStore.edit { it[lastSyncRefresh] = timestamp }
    }

    val getLastMetadataFetch: Flow<Long?> = context.dataStore.data
        .map { it[lastMetadataFetch] }

    suspend fun setLastMetadataFetch(timestamp: Long) {
        context.dataStore.edit { it[lastMetadataFetch] = timestamp }
    }

    val getPreferredMetadataLanguage: Flow<String?> = context.dataStore.data
        .map { it[preferredMetadataLanguage] }

    suspend fun setPreferredMetadataLanguage(language: String?) {
        context.dataStore.edit {
            // Null removes the key, so readers get null back rather than a stored placeholder.
            if (language != null) it[preferredMetadataLanguage] = language
            else it.remove(preferredMetadataLanguage)
        }
    }

    val getPreferredAudioLanguage: Flow<String?> = context.dataStore.data
        .map { it[preferredAudioLanguage] }

    /**
     * Takes a non-null value only, so this setter cannot clear the preference once it is set.
     */
    suspend fun setPreferredAudioLanguage(language: String) {
        context.dataStore.edit { it[preferredAudioLanguage] = language }
    }

    val getPreferredSubtitleLanguage: Flow<String?> = context.dataStore.data
        .map { it[preferredSubtitleLanguage] }

    suspend fun setPreferredSubtitleLanguage(language: String) {
        context.dataStore.edit { it[preferredSubtitleLanguage] = language }
    }

    val getSubtitlesEnabledDefault: Flow<Boolean> = context.dataStore.data
        .map { it[subtitlesEnabledDefault] ?: false }

    suspend fun setSubtitlesEnabledDefault(enabled: Boolean) {
        context.dataStore.edit { it[subtitlesEnabledDefault] = enabled }
    }

    // Subtitle styling stored as a JSON string.
    val getSubtitleStyle: Flow<String?> = context.dataStore.data
        .map { it[subtitleStyle] }

    /**
     * Stored as given without parsing, so malformed JSON is only noticed by whoever reads it.
     */
    suspend fun setSubtitleStyle(styleJson: String) {
        context.dataStore.edit { it[subtitleStyle] = styleJson }
    }

    val getShowDropboxInLibrary: Flow<Boolean> = context.dataStore.data
        .map { it[showDropboxInLibrary] ?: false }

    suspend fun setShowDropboxInLibrary(show: Boolean) {
        context.dataStore.edit { it[showDropboxInLibrary] = show }
    }

    val getShowRealdebridInLibrary: Flow<Boolean> = context.dataStore.data
        .map { it[showRealdebridInLibrary] ?: false }

    suspend fun setShowRealdebridInLibrary(show: Boolean) {
        context.dataStore.edit { it[showRealdebridInLibrary] = show }
    }

    val getGroupMoviesInCollections: Flow<Boolean> = context.dataStore.data
        .map { it[groupMoviesInCollections] ?: false }

    // Stored as the enum name; an unknown or missing value falls back to DISABLED.
    val getAudioPassthroughMode: Flow<AudioPassthroughMode> = context.dataStore.data
        .map {
            // valueOf throws on a name with no matching constant, for example one saved before a
            // constant was renamed. runCatching turns that into null so the flow falls back to the
            // default instead of failing.
            it[audioPassthroughMode]
                ?.let { name -> runCatching { AudioPassthroughMode.valueOf(name) }.getOrNull() }
                ?: AudioPassthroughMode.DISABLED
        }

    suspend fun setAudioPassthroughMode(mode: AudioPassthroughMode) {
        // The saved value is the constant's name. Renaming a constant makes earlier saves
        // unreadable, and they read back as DISABLED.
        context.dataStore.edit { it[audioPassthroughMode] = mode.name }
    }

    // Stored as the enum name; an unknown or missing value falls back to OFF.
    val getAutoFrameRateMode: Flow<AutoFrameRateMode> = context.dataStore.data
        .map {
            it[autoFrameRateMode]
                ?.let { name -> runCatching { AutoFrameRateMode.valueOf(name) }.getOrNull() }
                ?: AutoFrameRateMode.OFF
        }

    suspend fun setAutoFrameRateMode(mode: AutoFrameRateMode) {
        // Same rule as the audio mode: renaming a constant resets earlier saves to OFF.
        context.dataStore.edit { it[autoFrameRateMode] = mode.name }
    }

}
