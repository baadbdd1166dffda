/*
 * Returns the stored user count straight from the user repository.
 */
package com.welsaza.tv

internal suspend fun MainViewModel.countUsers(): Int =
    userRepository.getUserCount()
