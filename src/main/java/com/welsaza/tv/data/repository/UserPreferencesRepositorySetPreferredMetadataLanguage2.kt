/*
 * Writes or clears the repository's preferredMetadataLanguage entry in the given mutable
 * preferences, using the language captured at construction.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class UserPreferencesRepositorySetPreferredMetadataLanguage2(private val language: String?, private val repository: UserPreferencesRepository): suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A null language deletes the entry, so later reads return null rather than a previously
        // saved language.
        if (language == null) {
          preferences.remove(repository.preferredMetadataLanguage)
        } else {
          preferences[repository.preferredMetadataLanguage] = language
        }
        return Unit
      }
}
