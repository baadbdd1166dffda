/*
 * Chooses, for a media item, a local file path or a remote URL for each kind of artwork. A flag
 * mirroring the current user's setting is kept current by a collector started in init on the
 * application scope, and each resolve method reads its value synchronously, so results follow the
 * latest settings received. Poster, backdrop and logo share one order: item local, parent local,
 * item remote, parent remote; the thumb resolver falls back to the poster one.
 */
package com.welsaza.tv.util

import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.di.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Resolves artwork (poster, backdrop, logo, thumb) from the LogicalMediaItem.
 * Respects the user's "Prioritize Local Artwork" global setting.
 */
@Singleton
class ArtworkResolver @Inject constructor(
    private val userSettingsDao: UserSettingsDao,
    private val userSessionRepository: UserSessionRepository,
    @ApplicationScope private val appScope: CoroutineScope
) {
    /**
     * Starts true, so local artwork is preferred before the first settings emission, when no user
     * is signed in, and when the user has no settings row.
     */
    private val _prioritizeLocalArtwork = MutableStateFlow(true)
    val prioritizeLocalArtwork: StateFlow<Boolean> = _prioritizeLocalArtwork.asStateFlow()

    init {
        appScope.launch {
            // flatMapLatest drops the previous user's settings flow on a user switch, so that
            // user's value cannot overwrite the new one.
            userSessionRepository.currentUser
                .flatMapLatest { user ->
                    if (user != null) userSettingsDao.getSettingsForUser(user.id) else flowOf(null)
                }
                .collect { settings ->
                    _prioritizeLocalArtwork.value = settings?.prioritizeLocalArtwork ?: true
                }
        }
    }

    fun resolvePoster(item: LogicalMediaItem?, isAvailable: Boolean = true): Any? {
        val metadata = item?.metadata ?: return null
        val parentMetadata = item.parentMetadata
        val prioritizeLocal = _prioritizeLocalArtwork.value

        // With isAvailable false, only remote URLs are tried, item before parent; e.g. item remote
        // null and parent remote set yields the parent's URL even if a local path exists.
        return if (isAvailable && prioritizeLocal) {
            // Blank local paths count as missing, so the chain moves on to the next source.
            metadata.localPosterPath.takeIf { !it.isNullOrBlank() }
                ?: parentMetadata?.localPosterPath.takeIf { !it.isNullOrBlank() }
                ?: metadata.remotePosterUrl
                ?: parentMetadata?.remotePosterUrl
        } else {
            metadata.remotePosterUrl
                ?: parentMetadata?.remotePosterUrl
        }
    }

    fun resolveBackdrop(item: LogicalMediaItem?, isAvailable: Boolean = true): Any? {
        val metadata = item?.metadata ?: return null
        val parentMetadata = item.parentMetadata
        val prioritizeLocal = _prioritizeLocalArtwork.value

        return if (isAvailable && prioritizeLocal) {
            metadata.localBackdropPath.takeIf { !it.isNullOrBlank() }
                ?: parentMetadata?.localBackdropPath.takeIf { !it.isNullOrBlank() }
                ?: metadata.remoteBackdropUrl
                ?: parentMetadata?.remoteBackdropUrl
        } else {
            metadata.remoteBackdropUrl
                ?: parentMetadata?.remoteBackdropUrl
        }
    }

    fun resolveLogo(item: LogicalMediaItem?, isAvailable: Boolean = true): Any? {
        val metadata = item?.metadata ?: return null
        val parentMetadata = item.parentMetadata
        val prioritizeLocal = _prioritizeLocalArtwork.value

        return if (isAvailable && prioritizeLocal) {
            metadata.localLogoPath.takeIf { !it.isNullOrBlank() }
                ?: parentMetadata?.localLogoPath.takeIf { !it.isNullOrBlank() }
                ?: metadata.remoteLogoUrl
                ?: parentMetadata?.remoteLogoUrl
        } else {
            metadata.remoteLogoUrl
                ?: parentMetadata?.remoteLogoUrl
        }
    }

    /**
     * Unlike the other resolvers, only the item's own local thumb is considered, never the
     * parent's.
     */
    fun resolveThumb(item: LogicalMediaItem?, isAvailable: Boolean = true): Any? {
        val metadata = item?.metadata ?: return null
        val prioritizeLocal = _prioritizeLocalArtwork.value

        // Logic: Local Thumb -> Remote Thumb -> Poster resolution.
        return if (isAvailable && prioritizeLocal && !metadata.localThumbPath.isNullOrBlank()) {
            metadata.localThumbPath
        } else {
            // The poster fallback applies its own local-first order, so with the setting on, a
            // null remote thumb can still lead to a local poster path.
            metadata.remoteThumbUrl
                ?: resolvePoster(item, isAvailable)
        }
    }
}
