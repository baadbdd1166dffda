package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.welsaza.tv.data.db.entities.User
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
}
