/*
 * Gives each index a list key from the key function applied to index and drive.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.source.local.LocalDrive

internal class DriveListItemKey(
    private val key: (Int, LocalDrive) -> Any,
    private val items: List<LocalDrive>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
