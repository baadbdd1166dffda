/*
 * Snapshots all users once, returning the first or null when empty.
 */
package com.welsaza.tv

import com.welsaza.tv.data.db.entities.User

import kotlinx.coroutines.flow.first

internal suspend fun MainViewModel.findSoleUser(): User? =
    userRepository.getAllUsers().first().firstOrNull()
