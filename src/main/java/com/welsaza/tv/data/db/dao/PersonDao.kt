package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.welsaza.tv.data.db.entities.Person

@Dao
interface PersonDao {
    /**
     * Upsert overwrites persons by key, so refetched details replace older ones.
     */
    @Upsert
    suspend fun upsert(people: List<Person>)

    /**
     * The person id is an Int here, matching getCreditsForPersons.
     */
    @Query("SELECT * FROM persons WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): Person?

    @Query("SELECT COUNT(*) FROM persons")
    suspend fun count(): Int
}
