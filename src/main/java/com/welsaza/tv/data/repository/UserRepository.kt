/*
 * Wraps the user and user-settings DAOs so callers can create, read, update and delete profiles,
 * and creates one admin profile with list-layout settings the first time none exists. Reads of all
 * users and of one user's settings come back as Flows; the other operations are suspend calls.
 */
package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.dao.UserDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class UserRepository @Inject constructor(
    private val userDao: UserDao,
    private val userSettingsDao: UserSettingsDao
) {

    suspend fun initializeDefaultAdminIfNeeded(): String {
        val existingAdmin = userDao.getAdminUser()
        // Returns early with the stored admin's ID, so later calls reuse that admin instead of
        // adding another.
        if (existingAdmin != null) {
            return existingAdmin.id
        }

        // Generate a new ID for default admin
        val adminId = UUID.randomUUID().toString()
        val adminUser = User(
            id = adminId,
            isAdmin = true,
            displayName = "Admin"
        )

        // Create default settings
        val adminSettings = UserSettings(
            userId = adminId,
            defaultLibraryLayout = LibraryLayout.LIST,
        )

        // The user row is written before its settings row, which carries the same ID.
        userDao.insert(adminUser)
        userSettingsDao.insert(adminSettings)

        return adminId
    }

    fun getAllUsers(): Flow<List<User>> = userDao.getAllUsers()

    suspend fun getUserById(userId: String): User? = userDao.getUserById(userId)

    fun getSettingsForUser(userId: String): Flow<UserSettings?> =
        userSettingsDao.getSettingsForUser(userId)

    suspend fun updateUserSettings(settings: UserSettings) {
        userSettingsDao.update(settings)
    }

    /**
     * An existing ID is updated in place (userDao.insert aborts on a conflict), so the user's
     * settings row stays.
     */
    suspend fun upsertUser(user: User) {
        if (userDao.getUserById(user.id) != null) userDao.update(user) else userDao.insert(user)
    }

    suspend fun deleteUser(user: User) {
        userDao.delete(user)
    }

    suspend fun getUserCount(): Int = userDao.getUserCount()
}
