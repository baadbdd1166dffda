/*
 * When invoked, calls the click callback with the stored item id.
 */
package com.welsaza.tv.ui.settings

internal class UnavailableItemClick(
    private val onItemClick: (Long) -> Unit,
    private val id: Long,
) : () -> Unit {
  override fun invoke() = onItemClick(id)
}
