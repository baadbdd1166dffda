/*
 * Writes the Trakt username and avatar URL into a mutable preferences object as a suspend function
 * value, treating each of the two fields on its own.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Изменение настроек при сохранении профиля Trakt: значения null удаляют ключи.
 */
internal class TraktProfileEdit(
    private val username: String?,
    private val repository: UserPreferencesRepository,
    private val avatarUrl: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A null username with a non-null avatar leaves only the avatar key stored.
        if (username != null) preferences[repository.traktUsername] = username
        else preferences.remove(repository.traktUsername)
        if (avatarUrl != null) preferences[repository.traktAvatarUrl] = avatarUrl
        else preferences.remove(repository.traktAvatarUrl)
    }
}
