/*
 * Holds the user form's values, the edit-mode identity of the user being changed, and a flag that
 * turns true once saving finishes.
 */
package com.welsaza.tv.ui.settings

data class CreateEditUserUiState(
    val displayName: String = "",
    val isAdmin: Boolean = false,
    val ageRestrictionLevel: Int? = null,
    val ageRestrictionSelected: Boolean = true,
    val selectedAvatarId: String? = null,
    val isEditMode: Boolean = false,
    val originalUserId: String? = null,
    val originalCreatedAt: Long = System.currentTimeMillis(),
    val isSaved: Boolean = false
)
