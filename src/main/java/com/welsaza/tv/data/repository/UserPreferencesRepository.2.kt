package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * Every flow below maps the same DataStore, so each one re-emits whenever any key in the store
 * changes, and collectors can see the same value several times in a row.
 */
@Singleton
class UserPreferencesRepository @Inject constructor(
        @ApplicationContext private val context: Context
) {
    /**
     * These strings are the names persisted on disk. Renaming one orphans the value already stored
     * under it on existing installs, and it then reads as absent.
     */
    val realDebridApiKey: Preferences.Key<String> = stringPreferencesKey("realdebrid_api_key")
    val isRealdebridConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_realdebrid_connected")
    val isDropboxConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_dropbox_connected")
    val lastSyncRefresh: Preferences.Key<Long> = longPreferencesKey("last_sync_refresh")
    val lastMetadataFetch: Preferences.Key<Long> = longPreferencesKey("last_metadata_fetch")
    /**
     * Despite the key name, each set entry is a serialized SyncRequest read through
     * SyncRequest.fromStorageValue, not a bare source id.
     */
    val pendingSyncSourceIds: Preferences.Key<Set<String>> = stringSetPreferencesKey("pending_sync_source_ids")
    val realdebridUserLastFetched: Preferences.Key<Long> = longPreferencesKey("realdebrid_user_last_fetched")
    val realdebridUserType: Preferences.Key<String> = stringPreferencesKey("realdebrid_user_type")
    val realdebridUserExpiration: Preferences.Key<String> = stringPreferencesKey("realdebrid_user_expiration")
    val preferredMetadataLanguage: Preferences.Key<String> = stringPreferencesKey("preferred_metadata_language")
    val preferredAudioLanguage: Preferences.Key<String> = stringPreferencesKey("preferred_audio_language")
    val preferredSubtitleLanguage: Preferences.Key<String> = stringPreferencesKey("preferred_subtitle_language")
    val subtitlesEnabledDefault: Preferences.Key<Boolean> = booleanPreferencesKey("subtitles_enabled_default")
    val subtitleStyle: Preferences.Key<String> = stringPreferencesKey("subtitle_style")
    /**
     * The show-in-library keys are private, so they are read only through the matching flows
     * below, which default to true.
     */
    private val showDropboxInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_dropbox_in_library")
    private val showRealdebridInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_realdebrid_in_library")
    val groupMoviesInCollections: Preferences.Key<Boolean> = booleanPreferencesKey("group_movies_in_collections")
    val audioPassthroughMode: Preferences.Key<String> = stringPreferencesKey("audio_passthrough_mode")
    val autoFrameRateModeKey: Preferences.Key<String> = stringPreferencesKey("auto_frame_rate_mode")
    val displayPlayerStats: Preferences.Key<Boolean> = booleanPreferencesKey("display_player_stats")
    val autoSkipSegments: Preferences.Key<Boolean> = booleanPreferencesKey("auto_skip_segments")
    val disableDolbyVisionProfile7: Preferences.Key<Boolean> = booleanPreferencesKey("disable_dolby_vision_profile_7")
    val hideAdditionalDetailsData: Preferences.Key<Boolean> = booleanPreferencesKey("hide_additional_details_data")
    val activeUserId: Preferences.Key<String> = stringPreferencesKey("active_user_id")
    val realDebridRefreshToken: Preferences.Key<String> = stringPreferencesKey("realdebrid_refresh_token")
    val realDebridClientId: Preferences.Key<String> = stringPreferencesKey("realdebrid_client_id")
    val realDebridClientSecret: Preferences.Key<String> = stringPreferencesKey("realdebrid_client_secret")
    val torboxApiKey: Preferences.Key<String> = stringPreferencesKey("torbox_api_key")
    val isTorboxConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_torbox_connected")
    val torboxUserPlan: Preferences.Key<String> = stringPreferencesKey("torbox_user_plan")
    val torboxUserExpiration: Preferences.Key<String> = stringPreferencesKey("torbox_user_expiration")
    private val showTorboxInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_torbox_in_library")
    val alldebridApiKey: Preferences.Key<String> = stringPreferencesKey("alldebrid_api_key")
    val isAlldebridConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_alldebrid_connected")
    val alldebridUserPlan: Preferences.Key<String> = stringPreferencesKey("alldebrid_user_plan")
    val alldebridUserExpiration: Preferences.Key<String> = stringPreferencesKey("alldebrid_user_expiration")
    private val showAlldebridInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_alldebrid_in_library")
    val premiumizeApiKey: Preferences.Key<String> = stringPreferencesKey("premiumize_api_key")
    val premiumizeRefreshToken: Preferences.Key<String> = stringPreferencesKey("premiumize_refresh_token")
    val premiumizeClientId: Preferences.Key<String> = stringPreferencesKey("premiumize_client_id")
    val premiumizeClientSecret: Preferences.Key<String> = stringPreferencesKey("premiumize_client_secret")
    val isPremiumizeConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_premiumize_connected")
    val premiumizeUserPlan: Preferences.Key<String> = stringPreferencesKey("premiumize_user_plan")
    val premiumizeUserExpiration: Preferences.Key<String> = stringPreferencesKey("premiumize_user_expiration")
    private val showPremiumizeInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_premiumize_in_library")
    val googleDriveAccessToken: Preferences.Key<String> = stringPreferencesKey("google_drive_access_token")
    val googleDriveRefreshToken: Preferences.Key<String> = stringPreferencesKey("google_drive_refresh_token")
    val googleDriveClientId: Preferences.Key<String> = stringPreferencesKey("google_drive_client_id")
    val googleDriveClientSecret: Preferences.Key<String> = stringPreferencesKey("google_drive_client_secret")
    val googleDriveAccessTokenExpiresAt: Preferences.Key<Long> = longPreferencesKey("google_drive_access_token_expires_at")
    val isGoogleDriveConnected: Preferences.Key<Boolean> = booleanPreferencesKey("is_google_drive_connected")
    private val showGoogleDriveInLibrary: Preferences.Key<Boolean> = booleanPreferencesKey("show_google_drive_in_library")
    val googleDriveChangesCursor: Preferences.Key<String> = stringPreferencesKey("google_drive_changes_cursor")
    val traktAccessToken: Preferences.Key<String> = stringPreferencesKey("trakt_access_token")
    val traktRefreshToken: Preferences.Key<String> = stringPreferencesKey("trakt_refresh_token")
    val traktTokenExpiresAt: Preferences.Key<Long> = longPreferencesKey("trakt_token_expires_at")
    val traktUsername: Preferences.Key<String> = stringPreferencesKey("trakt_username")
    val traktAvatarUrl: Preferences.Key<String> = stringPreferencesKey("trakt_avatar_url")
    private val traktConnectedAt: Preferences.Key<Long> = longPreferencesKey("trakt_connected_at")
    val traktScrobbleAllUsers: Preferences.Key<Boolean> = booleanPreferencesKey("trakt_scrobble_all_users")
    val traktHistoryImportedAt: Preferences.Key<Long> = longPreferencesKey("trakt_history_imported_at")
    val traktLastHealthCheckAt: Preferences.Key<Long> = longPreferencesKey("trakt_last_health_check_at")
    val traktLastHealthResult: Preferences.Key<String> = stringPreferencesKey("trakt_last_health_result")

    val getRealDebridApiKey: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[realDebridApiKey]
    }

    val getRealDebridRefreshToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[realDebridRefreshToken]
    }

    val getRealDebridClientId: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[realDebridClientId]
    }

    val getRealDebridClientSecret: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[realDebridClientSecret]
    }

    /**
     * Entries that fromStorageValue cannot parse are dropped. When several entries share an id,
     * associateBy keeps the one seen last in set iteration order. The set has no guaranteed order,
     * so which duplicate survives is not fixed. The survivors come out oldest request first. For
     * example, b@100, a@200 and a@300 give [b@100, a@300] if a@300 is iterated after a@200. A
     * missing key or a set of only bad entries gives an empty list.
     */
    val pendingSyncQueue: Flow<List<SyncRequest>> = context.getDataStore().data.map { prefs ->
        prefs[pendingSyncSourceIds]
            ?.mapNotNull(SyncRequest::fromStorageValue)
            ?.associateBy { it.id }
            ?.values
            ?.sortedBy { it.requestedAtEpochMs }
            .orEmpty()
    }

    val getRealdebridUserLastFetched: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[realdebridUserLastFetched]
    }

    /**
     * A missing value reads as an empty string, not null, so callers cannot tell "never fetched"
     * from a stored empty string. The other providers' plan and expiration flows return null
     * instead.
     */
    val getRealdebridUserType: Flow<String> = context.getDataStore().data.map { prefs ->
        prefs[realdebridUserType] ?: ""
    }

    val getRealdebridUserExpiration: Flow<String> = context.getDataStore().data.map { prefs ->
        prefs[realdebridUserExpiration] ?: ""
    }

    val getIsDropboxConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isDropboxConnected] ?: false
    }

    val getIsRealdebridConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isRealdebridConnected] ?: false
    }

    val getIsTorboxConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isTorboxConnected] ?: false
    }

    /**
     * The nullable flows in this class emit null while the key has never been written or has been
     * removed.
     */
    val getTorboxApiKey: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[torboxApiKey]
    }

    val getTorboxUserPlan: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[torboxUserPlan]
    }

    val getTorboxUserExpiration: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[torboxUserExpiration]
    }

    /**
     * Show-in-library flags default to true, so a connected provider's items appear until the user
     * hides them.
     */
    val getShowTorboxInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showTorboxInLibrary] ?: true
    }

    val getIsAlldebridConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isAlldebridConnected] ?: false
    }

    val getAlldebridApiKey: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[alldebridApiKey]
    }

    val getAlldebridUserPlan: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[alldebridUserPlan]
    }

    val getAlldebridUserExpiration: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[alldebridUserExpiration]
    }

    val getShowAlldebridInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showAlldebridInLibrary] ?: true
    }

    val getPremiumizeApiKey: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeApiKey]
    }

    val getPremiumizeRefreshToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeRefreshToken]
    }

    val getPremiumizeClientId: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeClientId]
    }

    val getPremiumizeClientSecret: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeClientSecret]
    }

    val getIsPremiumizeConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isPremiumizeConnected] ?: false
    }

    val getPremiumizeUserPlan: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeUserPlan]
    }

    val getPremiumizeUserExpiration: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[premiumizeUserExpiration]
    }

    val getShowPremiumizeInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showPremiumizeInLibrary] ?: true
    }

    val getGoogleDriveAccessToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveAccessToken]
    }

    val getGoogleDriveRefreshToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveRefreshToken]
    }

    val getGoogleDriveClientId: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveClientId]
    }

    val getGoogleDriveClientSecret: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveClientSecret]
    }

    val getGoogleDriveAccessTokenExpiresAt: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveAccessTokenExpiresAt]
    }

    val getIsGoogleDriveConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[isGoogleDriveConnected] ?: false
    }

    val getGoogleDriveChangesCursor: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[googleDriveChangesCursor]
    }

    val getShowGoogleDriveInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showGoogleDriveInLibrary] ?: true
    }

    // True while at least one of the storage or debrid accounts is connected
    val isAnyAccountConnected: Flow<Boolean> = combine(
            getIsDropboxConnected,
            getIsRealdebridConnected,
            getIsTorboxConnected,
            getIsAlldebridConnected,
            getIsPremiumizeConnected,
            getIsGoogleDriveConnected
    ) { connected -> connected.any { it } }

    val getLastSyncRefresh: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[lastSyncRefresh]
    }

    val getLastMetadataFetch: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[lastMetadataFetch]
    }

    val getPreferredMetadataLanguage: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[preferredMetadataLanguage]
    }

    val getPreferredAudioLanguage: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[preferredAudioLanguage]
    }

    val getPreferredSubtitleLanguage: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[preferredSubtitleLanguage]
    }

    /**
     * Subtitles default to on when the preference was never set.
     */
    val getSubtitlesEnabledDefault: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[subtitlesEnabledDefault] ?: true
    }

    val getSubtitleStyle: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[subtitleStyle]
    }

    val getShowDropboxInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showDropboxInLibrary] ?: true
    }

    val getShowRealdebridInLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[showRealdebridInLibrary] ?: true
    }

    val getGroupMoviesInCollections: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[groupMoviesInCollections] ?: false
    }

    val getAudioPassthroughMode: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[audioPassthroughMode]
    }

    val getAutoFrameRateMode: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[autoFrameRateModeKey]
    }

    val getDisplayPlayerStats: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[displayPlayerStats] ?: false
    }

    val getAutoSkipSegments: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[autoSkipSegments] ?: false
    }

    val getDisableDolbyVisionProfile7: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[disableDolbyVisionProfile7] ?: false
    }

    val getHideAdditionalDetailsData: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[hideAdditionalDetailsData] ?: false
    }

    private val autoRefreshLibrary = booleanPreferencesKey("auto_refresh_library")

    /**
     * Library auto-refresh defaults to on. The other behavior toggles around it default to off.
     */
    val getAutoRefreshLibrary: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[autoRefreshLibrary] ?: true
    }

    private val keepUnavailableItems = booleanPreferencesKey("keep_unavailable_items")

    val getKeepUnavailableItems: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[keepUnavailableItems] ?: false
    }

    val getTraktAccessToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[traktAccessToken]
    }

    val getTraktRefreshToken: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[traktRefreshToken]
    }

    val getTraktTokenExpiresAt: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[traktTokenExpiresAt]
    }

    val getTraktUsername: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[traktUsername]
    }

    val getTraktAvatarUrl: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[traktAvatarUrl]
    }

    /**
     * Connection is derived from the stored access token, not from a separate flag. A null, empty
     * or whitespace-only token reads as disconnected. Clearing the token is enough to show Trakt
     * as disconnected.
     */
    val isTraktConnected: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        !prefs[traktAccessToken].isNullOrBlank()
    }

    val getTraktScrobbleAllUsers: Flow<Boolean> = context.getDataStore().data.map { prefs ->
        prefs[traktScrobbleAllUsers] ?: false
    }

    val getTraktHistoryImportedAt: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[traktHistoryImportedAt]
    }

    val getTraktLastHealthCheckAt: Flow<Long?> = context.getDataStore().data.map { prefs ->
        prefs[traktLastHealthCheckAt]
    }

    val getTraktLastHealthResult: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[traktLastHealthResult]
    }

    val getActiveUserId: Flow<String?> = context.getDataStore().data.map { prefs ->
        prefs[activeUserId]
    }

}
