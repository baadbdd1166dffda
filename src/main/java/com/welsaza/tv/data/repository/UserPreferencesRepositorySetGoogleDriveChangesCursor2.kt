/*
 * Writes or clears one entry in the given mutable preferences, storing the token captured at
 * construction under the repository's googleDriveChangesCursor key.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class UserPreferencesRepositorySetGoogleDriveChangesCursor2(private val token: String?, private val repository: UserPreferencesRepository): suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A null token removes the key, so later reads of it return null instead of an older
        // cursor.
        if (token == null) {
          preferences.remove(repository.googleDriveChangesCursor)
        } else {
          preferences[repository.googleDriveChangesCursor] = token
        }
        return Unit
      }
}
