/*
 * Holds one media collection, its items filtered for the session user, and the screen's layout
 * choice as state flows for a TV collection screen. The collection id comes from saved state;
 * without it, the collection and item flows are fixed at null and an empty list and the DAO is
 * never queried. The layout is read from and written to the default admin's settings rather than
 * the session user's. Each shared flow stays active while subscribed and for five seconds after.
 */
package com.welsaza.tv.ui.collection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class CollectionViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val mediaCollectionDao: MediaCollectionV2Dao,
    private val userSettingsDao: UserSettingsDao,
    private val userRepository: UserRepository,
    private val userSessionRepository: UserSessionRepository
) : ViewModel() {

    /**
     * A missing key yields -1, the value both flows below check before querying.
     */
    private val collectionId: Long = savedStateHandle.get<Long>("collectionId") ?: -1L

    val collection: StateFlow<MediaCollectionV2?> = if (collectionId != -1L) {
        mediaCollectionDao.observeCollectionById(collectionId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    } else {
        MutableStateFlow<MediaCollectionV2?>(null).asStateFlow()
    }

    /**
     * Recomputes whenever either the stored items or the session user changes; with no user,
     * scopedToUser receives a null id.
     */
    val collectionMovies: StateFlow<List<LogicalMediaItem>> = if (collectionId != -1L) {
        combine(
            mediaCollectionDao.observeItemsInCollection(collectionId),
            userSessionRepository.currentUser
        ) { items, user ->
            items.scopedToUser(user?.id)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )
    } else {
        MutableStateFlow<List<LogicalMediaItem>>(emptyList()).asStateFlow()
    }

    // Settings of the default admin user, which is created first if needed.
    private val adminSettings: Flow<UserSettings?> = flow {
        // This runs only when the flow is collected, so admin initialization happens on first
        // subscription and again whenever sharing restarts after the timeout.
        val adminId = userRepository.initializeDefaultAdminIfNeeded()
        emitAll(userSettingsDao.getSettingsForUser(adminId))
    }

    val viewType: StateFlow<LayoutViewType> = adminSettings.map { settings ->
        val layoutName = settings?.defaultLibraryLayout?.name ?: "LIST"
        // Relies on LibraryLayout and LayoutViewType sharing constant names, since valueOf throws
        // on an unknown name; missing settings fall back to LIST.
        LayoutViewType.valueOf(layoutName)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LayoutViewType.LIST)

    fun setViewType(viewType: LayoutViewType) {
        viewModelScope.launch(Dispatchers.IO) {
            val adminId = userRepository.initializeDefaultAdminIfNeeded()
            // With no settings row yet, a default one for the admin is built and inserted, so the
            // first layout change also creates it.
            val current = userSettingsDao.getSettingsForUserOnce(adminId) ?: UserSettings(userId = adminId)
            userSettingsDao.insert(
                current.copy(
                    defaultLibraryLayout = LibraryLayout.valueOf(viewType.name),
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }
}
