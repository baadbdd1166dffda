/*
 * Exposes the user list and the active user's id as StateFlows for the selection screen, and
 * records a chosen user through the session repository inside viewModelScope.
 */
package com.welsaza.tv.ui.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class UserSelectionViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userSessionRepository: UserSessionRepository
) : ViewModel() {

    /**
     * Starts empty; collection continues for 5000 ms after the last subscriber leaves, then stops.
     */
    val users: StateFlow<List<User>> = userRepository.getAllUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null at first and whenever currentUser emits null.
     */
    val currentUserId: StateFlow<String?> = userSessionRepository.currentUser
        .map { it?.id }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun selectUser(userId: String) {
        // Returns before setActiveUser finishes; SelectUserAction calls onUserSelected without
        // waiting for it.
        viewModelScope.launch {
            userSessionRepository.setActiveUser(userId)
        }
    }
}
