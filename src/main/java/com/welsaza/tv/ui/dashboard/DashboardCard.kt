/*
 * Plain display values for one dashboard tile, built by toDashboardCard from a media item.
 */
package com.welsaza.tv.ui.dashboard

data class DashboardCard(
        val id: Long,
        val title: String,
        val subtitle: String? = null,
        val posterUrl: Any? = null,
        val backdropUrl: Any? = null,
        val progress: Float? = null
)
