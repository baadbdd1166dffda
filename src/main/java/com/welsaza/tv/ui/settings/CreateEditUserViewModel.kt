/*
 * Drives a form for creating or editing a user. One state flow holds the form values: it is filled
 * from a stored user when editing, changed by the setters and written back as a User on save. At
 * startup the view model counts users in the background. With none, it marks the new user as first
 * and as admin, then signals that the count is known. Saving a first user also makes that user the
 * active session.
 */
package com.welsaza.tv.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class CreateEditUserViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userSessionRepository: UserSessionRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreateEditUserUiState())
    val uiState: StateFlow<CreateEditUserUiState> = _uiState.asStateFlow()

    private val _isFirstUser = MutableStateFlow(false)
    val isFirstUser: StateFlow<Boolean> = _isFirstUser.asStateFlow()

    /**
     * Stays false until the startup count returns, so callers can wait before trusting
     * isFirstUser.
     */
    private val _countResolved = MutableStateFlow(false)
    val countResolved: StateFlow<Boolean> = _countResolved.asStateFlow()

    init {
        // With no users yet, the one being created defaults to admin
        viewModelScope.launch {
            // The count runs on the IO dispatcher, and the state updates after it run back in the
            // view model's scope.
            val count = withContext(Dispatchers.IO) { userRepository.getUserCount() }
            if (count == 0) {
                _isFirstUser.value = true
                _uiState.update { it.copy(isAdmin = true) }
            }
            _countResolved.value = true
        }
    }

    fun loadUser(userId: String) {
        viewModelScope.launch {
            // An unknown id leaves the state untouched, so the form stays in create mode.
            val user = userRepository.getUserById(userId) ?: return@launch
            _uiState.update {
                // Keeping the original id and creation time lets save overwrite this record rather
                // than add a new one.
                it.copy(
                    displayName = user.displayName,
                    isAdmin = user.isAdmin,
                    ageRestrictionLevel = user.ageRestrictionLevel,
                    ageRestrictionSelected = true,
                    selectedAvatarId = user.avatarId,
                    isEditMode = true,
                    originalUserId = user.id,
                    originalCreatedAt = user.createdAt
                )
            }
        }
    }

    fun setDisplayName(name: String) {
        _uiState.update { it.copy(displayName = name) }
    }

    fun setIsAdmin(isAdmin: Boolean) {
        _uiState.update { it.copy(isAdmin = isAdmin) }
    }

    fun setAgeRestrictionLevel(level: Int?) {
        _uiState.update { it.copy(ageRestrictionLevel = level, ageRestrictionSelected = true) }
    }

    fun setSelectedAvatarId(avatarId: String) {
        _uiState.update { it.copy(selectedAvatarId = avatarId) }
    }

    fun save() {
        // The state is read once here, so edits made while the save runs do not change the written
        // user.
        val state = _uiState.value
        // A blank name such as "  " ends the call with nothing written, and isSaved stays false.
        if (state.displayName.isBlank()) return

        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Edit mode reuses the original id and creation time; otherwise a random UUID and the
            // current time are used, and updatedAt is always now.
            val user = User(
                id = state.originalUserId ?: UUID.randomUUID().toString(),
                displayName = state.displayName.trim(),
                avatarId = state.selectedAvatarId,
                ageRestrictionLevel = state.ageRestrictionLevel,
                isAdmin = state.isAdmin,
                createdAt = if (state.isEditMode) state.originalCreatedAt else now,
                updatedAt = now
            )
            userRepository.upsertUser(user)
            if (_isFirstUser.value) {
                userSessionRepository.setActiveUser(user.id)
            }
            // isSaved turns true only after the upsert and any session change have returned.
            _uiState.update { it.copy(isSaved = true) }
        }
    }
}
