package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welsaza.tv.data.db.entities.User
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    /**
     * The default ABORT strategy makes a conflicting row throw instead of replacing it.
     */
    @Insert
    suspend fun insert(user: User)

    @Update
    suspend fun update(user: User)

    @Delete
    suspend fun delete(user: User)

    /**
     * The Flow emits again after every change to the users table.
     */
    @Query("SELECT * FROM users ORDER BY display_name ASC")
    fun getAllUsers(): Flow<List<User>>

    /**
     * Returns null when no admin exists. With several admins, LIMIT 1 without ORDER BY picks any
     * one of them.
     */
    @Query("SELECT * FROM users WHERE role = 'ADMIN' LIMIT 1")
    suspend fun getAdminUser(): User?

    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getUserById(userId: String): User?

    @Query("SELECT COUNT(*) FROM users")
    suspend fun getUserCount(): Int

    suspend fun getCount(): Int = getUserCount()

    /**
     * Returns the only user, or null when there are none or several.
     */
    @Query("SELECT * FROM user WHERE (SELECT COUNT(*) FROM user) = 1 LIMIT 1")
    suspend fun getSoleUser(): User?

    /**
     * Returns the id of an existing admin, or creates an admin named "Admin" with a random UUID
     * and returns its id.
     */
    @Transaction
    suspend fun ensureAdminExists(): String {
        getAdminUser()?.let { return it.id }
        val admin = User(id = UUID.randomUUID().toString(), displayName = "Admin", isAdmin = true)
        insert(admin)
        return admin.id
    }
}
