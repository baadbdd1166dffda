/*
 * Room data-access interface for the credits linking media items to people. Writers call
 * replaceForItem, which clears an item's rows and inserts the new set inside one transaction.
 * Readers get rows as MediaItemCreditWithPerson, ordered by billingOrder within their grouping,
 * either in full or cut to the first 20 cast or crew entries.
 */
package com.welsaza.tv.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.welsaza.tv.data.db.entities.MediaItemCredit
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import kotlinx.coroutines.flow.Flow

@Dao
interface MediaItemCreditDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(credits: List<MediaItemCredit>)

    @Query("DELETE FROM media_item_credits WHERE mediaItemId = :mediaItemId")
    suspend fun deleteByMediaItemId(mediaItemId: Long)

    /**
     * Idempotently replaces every credit row for a given item: deletes the old set and inserts the
     * new one in a single transaction, so a refresh never leaves stale or duplicated credits behind.
     * Pass an empty list to simply clear an item's credits.
     */
    @Transaction
    suspend fun replaceForItem(mediaItemId: Long, credits: List<MediaItemCredit>) {
        // The delete runs before the insert so that it cannot remove the fresh rows.
        deleteByMediaItemId(mediaItemId)
        if (credits.isNotEmpty()) {
            insertAll(credits)
        }
    }

    @Transaction
    @Query(
        """
        SELECT * FROM media_item_credits
        WHERE mediaItemId = :mediaItemId
        ORDER BY billingOrder ASC
        """,
    )
    suspend fun getCreditsForItem(mediaItemId: Long): List<MediaItemCreditWithPerson>

    @Transaction
    @Query(
        """
        SELECT * FROM media_item_credits
        WHERE mediaItemId = :mediaItemId
        AND creditType = 'CAST'
        ORDER BY billingOrder ASC
        LIMIT 20
        """,
    )
    /**
     * Only CAST rows, lowest billingOrder first, capped at 20.
     */
    fun observeCastForItem(mediaItemId: Long): Flow<List<MediaItemCreditWithPerson>>

    /**
     * Crew is sorted Directing first, then Writing, then every other department, each by
     * billingOrder, and cut at 20. With 3 directors, 5 writers and 30 others, the result holds 3,
     * 5 and 12 of them.
     */
    @Transaction
    @Query(
        """
        SELECT * FROM media_item_credits
        WHERE mediaItemId = :mediaItemId
        AND creditType = 'CREW'
        ORDER BY
            CASE department
                WHEN 'Directing' THEN 0
                WHEN 'Writing'   THEN 1
                ELSE 2
            END ASC,
            billingOrder ASC
        LIMIT 20
        """,
    )
    fun observeCrewForItem(mediaItemId: Long): Flow<List<MediaItemCreditWithPerson>>

    @Transaction
    @Query("SELECT * FROM media_item_credits WHERE mediaItemId = :mediaItemId ORDER BY creditType ASC, billingOrder ASC")
    fun observeCreditsForItem(mediaItemId: Long): Flow<List<MediaItemCreditWithPerson>>

    /**
     * Delegates to observeCreditsForItem. CAST rows come before CREW because they sort as text,
     * and each group is in billingOrder.
     */
    fun observeCreditsWithPersonByMediaId(mediaItemId: Long): Flow<List<MediaItemCreditWithPerson>> =
        observeCreditsForItem(mediaItemId)

    /**
     * Credits for many people at once, grouped by mediaItemId. An empty personIds list matches
     * nothing.
     */
    @Transaction
    @Query("SELECT * FROM media_item_credits WHERE personId IN (:personIds) ORDER BY mediaItemId, creditType ASC, billingOrder ASC")
    suspend fun getCreditsForPersons(personIds: List<Int>): List<MediaItemCreditWithPerson>

    /**
     * Counts all credit rows across every item.
     */
    @Query("SELECT COUNT(*) FROM media_item_credits")
    suspend fun count(): Int
}
