/*
 * Flips one id's membership in the shared selection set, assigning a new set so that Compose state
 * readers recompose.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState

internal class UnavailableItemSelectionToggle(
    private val id: Long,
    private val selectedIds: MutableState<Set<Long>>,
) : () -> Unit {
  override fun invoke() {
    selectedIds.value =
        if (id in selectedIds.value) selectedIds.value - id else selectedIds.value + id
  }
}
