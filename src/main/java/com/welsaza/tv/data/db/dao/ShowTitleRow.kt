/*
 * Result row holding an item id and its title, filled by Room from columns with those names.
 */
package com.welsaza.tv.data.db.dao

data class ShowTitleRow(
    val id: Long,
    val title: String,
)
