package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * This top-level delegate gives every caller the same DataStore backed by the "user_preferences"
 * file. All keys below live in that one file, so they share a single data flow.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

/**
 * User preference keys and the flows that read them: debrid, cloud and Trakt accounts,
 * sync state and playback settings.
 */
@Singleton
class UserPreferencesRepository @Inject constructor(
    private val context: Context,
) {
    // The quoted key strings are the names persisted on disk. Renaming one leaves the old value
    // unreachable and the getter falls back to its default.
    private val realDebridApiKey = stringPreferencesKey("real_debrid_api_key")
    private val isRealdebridConnected = booleanPreferencesKey("is_realdebrid_connected")
    private val isDropboxConnected = booleanPreferencesKey("is_dropbox_connected")
    private val lastSyncRefresh = longPreferencesKey("last_sync_refresh_timestamp")
    private val lastMetadataFetch = longPreferencesKey("last_metadata_fetch_timestamp")

    // Persisted queue of pending sync requests
    private val pendingSyncSourceIds = stringSetPreferencesKey("pending_sync_source_ids")

    // Cached Real-Debrid account details
    private val realdebridUserLastFetched = longPreferencesKey("realdebrid_user_last_fetched")
    private val realdebridUserType = stringPreferencesKey("realdebrid_user_type")
    private val realdebridUserExpiration = stringPreferencesKey("realdebrid_user_expiration")

    private val preferredMetadataLanguage = stringPreferencesKey("preferred_metadata_language")
    private val preferredAudioLanguage = stringPreferencesKey("preferred_audio_language")
    private val preferredSubtitleLanguage = stringPreferencesKey("preferred_subtitle_language")
    private val subtitlesEnabledDefault = booleanPreferencesKey("subtitles_enabled_default")
    private val subtitleStyle = stringPreferencesKey("subtitle_style")
    private val showDropboxInLibrary = booleanPreferencesKey("show_dropbox_in_library")
    private val showRealdebridInLibrary = booleanPreferencesKey("show_realdebrid_in_library")
    private val groupMoviesInCollections = booleanPreferencesKey("group_movies_in_collections")
    private val audioPassthroughMode = stringPreferencesKey("audio_passthrough_mode")
    private val autoFrameRateModeKey = stringPreferencesKey("auto_frame_rate_mode")
    private val displayPlayerStats = booleanPreferencesKey("display_player_stats")
    private val autoSkipSegments = booleanPreferencesKey("auto_skip_segments")
    private val disableDolbyVisionProfile7 = booleanPreferencesKey("disable_dolby_vision_profile_7")
    private val hideAdditionalDetailsData = booleanPreferencesKey("hide_additional_details_data")
    // The user the feature stores are currently bound to. null/blank = no active user.
    private val activeUserId = stringPreferencesKey("active_user_id")

    // Real-Debrid OAuth credentials
    private val realDebridRefreshToken = stringPreferencesKey("real_debrid_refresh_token")
    private val realDebridClientId = stringPreferencesKey("real_debrid_client_id")
    private val realDebridClientSecret = stringPreferencesKey("real_debrid_client_secret")

    // Torbox API
    private val torboxApiKey = stringPreferencesKey("torbox_api_key")
    private val isTorboxConnected = booleanPreferencesKey("is_torbox_connected")
    private val torboxUserPlan = stringPreferencesKey("torbox_user_plan")
    private val torboxUserExpiration = stringPreferencesKey("torbox_user_expiration")
    private val showTorboxInLibrary = booleanPreferencesKey("show_torbox_in_library")

    // Alldebrid API
    private val alldebridApiKey = stringPreferencesKey("alldebrid_api_key")
    private val isAlldebridConnected = booleanPreferencesKey("is_alldebrid_connected")
    private val alldebridUserPlan = stringPreferencesKey("alldebrid_user_plan")
    private val alldebridUserExpiration = stringPreferencesKey("alldebrid_user_expiration")
    private val showAlldebridInLibrary = booleanPreferencesKey("show_alldebrid_in_library")

    // Premiumize API
    private val premiumizeApiKey = stringPreferencesKey("premiumize_api_key")
    private val premiumizeRefreshToken = stringPreferencesKey("premiumize_refresh_token")
    private val premiumizeClientId = stringPreferencesKey("premiumize_client_id")
    private val premiumizeClientSecret = stringPreferencesKey("premiumize_client_secret")
    private val isPremiumizeConnected = booleanPreferencesKey("is_premiumize_connected")
    private val premiumizeUserPlan = stringPreferencesKey("premiumize_user_plan")
    private val premiumizeUserExpiration = stringPreferencesKey("premiumize_user_expiration")
    private val showPremiumizeInLibrary = booleanPreferencesKey("show_premiumize_in_library")

    // Google Drive OAuth tokens
    private val googleDriveAccessToken = stringPreferencesKey("google_drive_access_token")
    private val googleDriveRefreshToken = stringPreferencesKey("google_drive_refresh_token")
    private val googleDriveClientId = stringPreferencesKey("google_drive_client_id")
    private val googleDriveClientSecret = stringPreferencesKey("google_drive_client_secret")
    private val googleDriveAccessTokenExpiresAt = longPreferencesKey("google_drive_access_token_expires_at")
    private val isGoogleDriveConnected = booleanPreferencesKey("is_google_drive_connected")
    private val showGoogleDriveInLibrary = booleanPreferencesKey("show_google_drive_in_library")
    private val googleDriveChangesCursor = stringPreferencesKey("google_drive_changes_cursor")

    // Trakt OAuth tokens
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

    // Each getter maps the whole preferences snapshot and has no distinct filter. It therefore
    // emits again on every write to any key, even when its own value is unchanged. Secret and
    // token getters emit null until a value is written.
    val getRealDebridApiKey: Flow<String?> = context.dataStore.data.map { it[realDebridApiKey] }
    val getRealDebridRefreshToken: Flow<String?> = context.dataStore.data.map { it[realDebridRefreshToken] }
    val getRealDebridClientId: Flow<String?> = context.dataStore.data.map { it[realDebridClientId] }
    val getRealDebridClientSecret: Flow<String?> = context.dataStore.data.map { it[realDebridClientSecret] }
    // Each stored entry is one string in a set, so identical entries collapse to one. An entry
    // with exactly one colon splits into both fields, e.g. "abc:def" becomes SyncRequest("abc",
    // "def"). Any other shape is kept whole with a null second field, e.g. "abc" becomes
    // SyncRequest("abc", null) and "a:b:c" becomes SyncRequest("a:b:c", null). A missing key and
    // an empty set both give an empty list.
    val pendingSyncQueue: Flow<List<SyncRequest>> = context.dataStore.data.map {
        // Parse strings back into SyncRequest objects
        it[pendingSyncSourceIds]?.map { str ->
            val parts = str.split(":")
            if (parts.size == 2) {
                SyncRequest(parts[0], parts[1])
            } else {
                SyncRequest(str, null) // Fallback to null matching
            }
        } ?: emptyList()
    }
    // A timestamp that was never written reads as 0L, which sorts before any real time. Any age
    // comparison against it therefore treats the data as old.
    val getRealdebridUserLastFetched: Flow<Long> = context.dataStore.data.map { it[realdebridUserLastFetched] ?: 0L }
    val getRealdebridUserType: Flow<String?> = context.dataStore.data.map { it[realdebridUserType] }
    val getRealdebridUserExpiration: Flow<String?> = context.dataStore.data.map { it[realdebridUserExpiration] }
    val getIsDropboxConnected: Flow<Boolean> = context.dataStore.data.map { it[isDropboxConnected] ?: false }
    val getIsRealdebridConnected: Flow<Boolean> = context.dataStore.data.map { it[isRealdebridConnected] ?: false }
    val getIsTorboxConnected: Flow<Boolean> = context.dataStore.data.map { it[isTorboxConnected] ?: false }
    val getTorboxApiKey: Flow<String?> = context.dataStore.data.map { it[torboxApiKey] }
    val getTorboxUserPlan: Flow<String?> = context.dataStore.data.map { it[torboxUserPlan] }
    val getTorboxUserExpiration: Flow<String?> = context.dataStore.data.map { it[torboxUserExpiration] }
    // The show-in-library flags for Torbox, Alldebrid, Premiumize, Google Drive and Real-Debrid
    // read as true when unset, so a newly connected service appears without a separate opt-in.
    val getShowTorboxInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showTorboxInLibrary] ?: true }
    val getIsAlldebridConnected: Flow<Boolean> = context.dataStore.data.map { it[isAlldebridConnected] ?: false }
    val getAlldebridApiKey: Flow<String?> = context.dataStore.data.map { it[alldebridApiKey] }
    val getAlldebridUserPlan: Flow<String?> = context.dataStore.data.map { it[alldebridUserPlan] }
    val getAlldebridUserExpiration: Flow<String?> = context.dataStore.data.map { it[alldebridUserExpiration] }
    val getShowAlldebridInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showAlldebridInLibrary] ?: true }
    val getPremiumizeApiKey: Flow<String?> = context.dataStore.data.map { it[premiumizeApiKey] }
    val getPremiumizeRefreshToken: Flow<String?> = context.dataStore.data.map { it[premiumizeRefreshToken] }
    val getPremiumizeClientId: Flow<String?> = context.dataStore.data.map { it[premiumizeClientId] }
    val getPremiumizeClientSecret: Flow<String?> = context.dataStore.data.map { it[premiumizeClientSecret] }
    val getIsPremiumizeConnected: Flow<Boolean> = context.dataStore.data.map { it[isPremiumizeConnected] ?: false }
    val getPremiumizeUserPlan: Flow<String?> = context.dataStore.data.map { it[premiumizeUserPlan] }
    val getPremiumizeUserExpiration: Flow<String?> = context.dataStore.data.map { it[premiumizeUserExpiration] }
    val getShowPremiumizeInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showPremiumizeInLibrary] ?: true }

    val getGoogleDriveAccessToken: Flow<String?> = context.dataStore.data.map { it[googleDriveAccessToken] }
    val getGoogleDriveRefreshToken: Flow<String?> = context.dataStore.data.map { it[googleDriveRefreshToken] }
    val getGoogleDriveClientId: Flow<String?> = context.dataStore.data.map { it[googleDriveClientId] }
    val getGoogleDriveClientSecret: Flow<String?> = context.dataStore.data.map { it[googleDriveClientSecret] }
    // With no stored expiry this is 0L, which is earlier than any current time.
    val getGoogleDriveAccessTokenExpiresAt: Flow<Long> = context.dataStore.data.map { it[googleDriveAccessTokenExpiresAt] ?: 0L }
    val getIsGoogleDriveConnected: Flow<Boolean> = context.dataStore.data.map { it[isGoogleDriveConnected] ?: false }
    val getGoogleDriveChangesCursor: Flow<String?> = context.dataStore.data.map { it[googleDriveChangesCursor] }
    val getShowGoogleDriveInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showGoogleDriveInLibrary] ?: true }

    // True when at least one of the six service flags is set, and a missing flag counts as false.
    // Trakt is not part of this check. combine re-emits whenever any one of the six mapped flows
    // emits, so a write to an unrelated key can repeat the same value.
    val isAnyAccountConnected: Flow<Boolean> = combine(
        context.dataStore.data.map { it[isRealdebridConnected] ?: false },
        context.dataStore.data.map { it[isTorboxConnected] ?: false },
        context.dataStore.data.map { it[isAlldebridConnected] ?: false },
        context.dataStore.data.map { it[isPremiumizeConnected] ?: false },
        context.dataStore.data.map { it[isDropboxConnected] ?: false },
        context.dataStore.data.map { it[isGoogleDriveConnected] ?: false },
    ) { values -> values.any { it } }
    // The sync and metadata timestamps both read 0L until first written.
    val getLastSyncRefresh: Flow<Long> = context.dataStore.data.map { it[lastSyncRefresh] ?: 0L }
    val getLastMetadataFetch: Flow<Long> = context.dataStore.data.map { it[lastMetadataFetch] ?: 0L }
    val getPreferredMetadataLanguage: Flow<String?> = context.dataStore.data.map { it[preferredMetadataLanguage] }
    val getPreferredAudioLanguage: Flow<String?> = context.dataStore.data.map { it[preferredAudioLanguage] }
    val getPreferredSubtitleLanguage: Flow<String?> = context.dataStore.data.map { it[preferredSubtitleLanguage] }
    // The playback and display toggles from here on read as false until the user sets them.
    val getSubtitlesEnabledDefault: Flow<Boolean> = context.dataStore.data.map { it[subtitlesEnabledDefault] ?: false }
    val getSubtitleStyle: Flow<String?> = context.dataStore.data.map { it[subtitleStyle] }
    // Dropbox is the exception and reads as false when unset, so it stays hidden until it is
    // explicitly turned on.
    val getShowDropboxInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showDropboxInLibrary] ?: false }
    val getShowRealdebridInLibrary: Flow<Boolean> = context.dataStore.data.map { it[showRealdebridInLibrary] ?: true }
    val getGroupMoviesInCollections: Flow<Boolean> = context.dataStore.data.map { it[groupMoviesInCollections] ?: false }
    // The raw stored string is passed on unchanged, and it is null when the key was never written.
    // So fromStorageValue must accept null, and the fallback mode is decided there rather than
    // here.
    val getAudioPassthroughMode: Flow<AudioPassthroughMode> = context.dataStore.data.map { prefs ->
        val rawValue = prefs[audioPassthroughMode]
        AudioPassthroughMode.fromStorageValue(rawValue)
    }
    // As with passthrough, a never-written key reaches fromStorageValue as null.
    val getAutoFrameRateMode: Flow<AutoFrameRateMode> = context.dataStore.data.map { prefs ->
        AutoFrameRateMode.fromStorageValue(prefs[autoFrameRateModeKey])
    }
    val getDisplayPlayerStats: Flow<Boolean> = context.dataStore.data.map { it[displayPlayerStats] ?: false }
    val getAutoSkipSegments: Flow<Boolean> = context.dataStore.data.map { it[autoSkipSegments] ?: false }
    val getDisableDolbyVisionProfile7: Flow<Boolean> = context.dataStore.data.map { it[disableDolbyVisionProfile7] ?: false }
    val getHideAdditionalDetailsData: Flow<Boolean> = context.dataStore.data.map { it[hideAdditionalDetailsData] ?: false }

    // Library management
    private val autoRefreshLibrary = booleanPreferencesKey("auto_refresh_library")
    // Unlike most boolean settings here, library auto-refresh reads as true when unset.
    val getAutoRefreshLibrary: Flow<Boolean> = context.dataStore.data.map { it[autoRefreshLibrary] ?: true }

    // Whether to keep library items that the originating debrid no longer lists. Defaults to false.
    private val keepUnavailableItems = booleanPreferencesKey("keep_unavailable_items")
    val getKeepUnavailableItems: Flow<Boolean> = context.dataStore.data.map { it[keepUnavailableItems] ?: false }

    // Trakt
    val getTraktAccessToken: Flow<String?> = context.dataStore.data.map { it[traktAccessToken] }
    val getTraktRefreshToken: Flow<String?> = context.dataStore.data.map { it[traktRefreshToken] }
    // The Trakt expiry reads as 0L when unset, the same as the other timestamps.
    val getTraktTokenExpiresAt: Flow<Long> = context.dataStore.data.map { it[traktTokenExpiresAt] ?: 0L }
    val getTraktUsername: Flow<String?> = context.dataStore.data.map { it[traktUsername] }
    val getTraktAvatarUrl: Flow<String?> = context.dataStore.data.map { it[traktAvatarUrl] }
    // The connection state comes only from the access token, not from a stored flag. A missing or
    // zero-length token reads as not connected, so clearing the token is enough to disconnect.
    val isTraktConnected: Flow<Boolean> = context.dataStore.data.map { !it[traktAccessToken].isNullOrEmpty() }
    val getTraktScrobbleAllUsers: Flow<Boolean> = context.dataStore.data.map { it[traktScrobbleAllUsers] ?: false }
    val getTraktHistoryImportedAt: Flow<Long> = context.dataStore.data.map { it[traktHistoryImportedAt] ?: 0L }
    val getTraktLastHealthCheckAt: Flow<Long> = context.dataStore.data.map { it[traktLastHealthCheckAt] ?: 0L }
    val getTraktLastHealthResult: Flow<String?> = context.dataStore.data.map { it[traktLastHealthResult] }

    // The user the feature stores are currently bound to; blank ids read as null.
    val getActiveUserId: Flow<String?> = context.dataStore.data.map { it[activeUserId]?.takeIf { id -> id.isNotBlank() } }
}
