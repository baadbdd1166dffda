package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welsaza.tv.data.db.entities.Person

@Dao
interface PersonDao {
    /**
     * REPLACE overwrites persons by key, so refetched details replace older ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(people: List<Person>)

    /**
     * The person id is an Int here, matching getCreditsForPersons.
     */
    @Query("SELECT * FROM persons WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): Person?

    @Query("SELECT COUNT(*) FROM persons")
    suspend fun count(): Int
}
