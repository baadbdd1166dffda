/*
 * Flat row pairing every credit column with the credited person's name and optional profile path.
 */
package com.welsaza.tv.data.db.entities

data class MediaItemCreditWithPerson(
    val id: Long,
    val mediaItemId: Long,
    val personId: Int,
    val character: String?,
    val job: String?,
    val billingOrder: Int,
    val personName: String,
    val personProfilePath: String?
)
