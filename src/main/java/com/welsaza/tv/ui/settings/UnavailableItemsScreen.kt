/*
 * Reads the unavailable list from the view model's state flow and holds two pieces of screen
 * state: the active type filter and a set of selected item ids. The visible list is recomputed
 * from the list and the filter together. Select All adds the visible ids to the set, and the
 * remove button passes the whole set to deleteItems and then clears it. An effect prunes ids that
 * are no longer in the full list. UnavailableItemRow derives a title and subtitle per item type
 * and splits each row into an open area and a separate checkbox target.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.background
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillSize
import com.welsaza.tv.ui.components.PillWrapper
import com.welsaza.tv.ui.theme.Orange800
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.runtime.MutableState
import com.welsaza.tv.data.db.models.UnavailableItem

/**
 * Items whose files can no longer be reached on any source. The right column lists them with a
 * type filter and a checkbox on each row; clicking a row opens its detail screen, and the remove
 * button deletes every selected item from the library via [SettingsViewModel.deleteItems].
 */
@Composable
fun UnavailableItemsScreen(
    onItemClick: (mediaItemId: Long) -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    // These stay State objects, not delegated values, because unavailableItems and selectedIds are
    // handed on as state holders to the filter pills and the row content.
    val unavailableItems = model.unavailableItems.collectAsState()
    val activeFilter = remember { mutableStateOf(UnavailableFilter.ALL) }
    // Selection is kept by item id and survives filter changes, as on the hidden items page.
    val selectedIds = remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Recomputed only when the list or the filter changes. A filter whose type is null shows the
    // whole list. Otherwise only rows whose item type equals the filter's type are kept; for
    // example, an episode filter keeps episodes only.
    val filteredItems = remember(unavailableItems.value, activeFilter.value) {
        val type = activeFilter.value.type
        if (type == null) unavailableItems.value else unavailableItems.value.filter { it.item.type == type }
    }

    // Drop selected ids that are no longer listed (e.g. after removing them).
    LaunchedEffect(unavailableItems.value) {
        // A hash set keeps each membership check constant-time while scanning the selection.
        val validIds = unavailableItems.value.map { it.item.id }.toHashSet()
        val kept = selectedIds.value.filter { it in validIds }.toSet()
        // Pruning checks the full list, not filteredItems, so ids hidden by the current filter
        // stay selected. The state is written only when something was dropped, which avoids a
        // needless write and recomposition.
        if (kept.size != selectedIds.value.size) selectedIds.value = kept
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .padding(32.dp)) {
        Row(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Icon(
                    imageVector = Icons.Outlined.CloudOff,
                    tint = Color.White,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp))
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    text = "Unavailable items",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Items whose files can't be found on any source. Select to remove them from your library, or open one to manage it.",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            Spacer(modifier = Modifier.width(32.dp))

            Column(modifier = Modifier.weight(2f).fillMaxHeight()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The visible ids are unioned with the current selection, so ids picked under
                    // another filter remain selected. The button is always enabled; with an empty
                    // list it adds nothing.
                    SelectionAffordance(
                        label = "Select All",
                        enabled = true,
                        onClick = { selectedIds.value = selectedIds.value + filteredItems.map { it.item.id } }
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // Clears every id, including ones hidden by the current filter.
                    SelectionAffordance(
                        label = "Unselect All",
                        enabled = selectedIds.value.isNotEmpty(),
                        onClick = { selectedIds.value = emptySet() }
                    )
                }

                PillWrapper(modifier = Modifier.padding(bottom = 8.dp)) {
                    UnavailableFilterPillContent(unavailableItems, activeFilter)
                }

                // The message refers to the current filter: it appears when the filter matches
                // nothing, even if other categories still have items.
                if (filteredItems.isEmpty()) {
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "No unavailable items in this category.", color = Color.Gray)
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Keying by item id keeps each row's remembered focus state with its item
                        // when rows shift after filtering or removal.
                        items(filteredItems.size, key = { filteredItems[it].item.id }) { index ->
                            UnavailableItemsRowContent(index, filteredItems, onItemClick, selectedIds)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                // This counts every selected id, including ones hidden by the filter. The label
                // can therefore say "Remove 3 items" while fewer rows are visible.
                val selectionSize = selectedIds.value.size
                // deleteItems receives the set before it is cleared. A selection of zero disables
                // the button, and zero or one both read "Remove item".
                ButtonPrimary(
                    onClick = {
                        model.deleteItems(selectedIds.value)
                        selectedIds.value = emptySet()
                    },
                    enabled = selectionSize > 0,
                    text = if (selectionSize <= 1) "Remove item" else "Remove $selectionSize items",
                    fillMaxWidth = true,
                    danger = true,
                )
            }
        }
    }
}

/** One unavailable item: the title area opens it, the checkbox beside it toggles its selection. */
@Composable
internal fun UnavailableItemRow(
    item: UnavailableItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    onSelectionToggle: () -> Unit,
) {
    val isEpisode = item.item.type == MediaItemType.EPISODE
    // A blank metadata title counts as missing. An episode numbered 4 then becomes "Episode 4", an
    // episode without a number becomes "Episode", and every other type becomes "Unknown".
    val title = item.metadata?.title?.takeIf { it.isNotBlank() }
        ?: if (isEpisode) item.item.episodeNumber?.let { "Episode $it" } ?: "Episode" else "Unknown"
    // The when has no else branch, so a new MediaItemType value needs its own branch here.
    val subtitle = when (item.item.type) {
        MediaItemType.EPISODE -> {
            var sub = item.parentMetadata?.title?.takeIf { it.isNotBlank() } ?: "Show"
            val season = item.item.seasonNumber
            val episode = item.item.episodeNumber
            // For example, season 1 episode 3 under a parent titled "My Show" gives "My Show ·
            // S01E03". %02d pads to two digits, and 12 stays 12. If either number is missing, no
            // code is appended.
            if (season != null && episode != null) sub += " · S%02dE%02d".format(season, episode)
            sub
        }
        // A movie shows its first file's filename, and "Movie" when it has no files.
        MediaItemType.MOVIE -> item.files.firstOrNull()?.filename ?: "Movie"
        MediaItemType.SHOW -> "Show"
        MediaItemType.TRAILER -> "Trailer"
    }

    var isRowFocused by remember { mutableStateOf(false) }
    val nameColor = if (isRowFocused) Color.Black else Color.White
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Focus and click live on the inner row, so the open target excludes the checkbox. While
        // the row is focused it fills white and nameColor turns the text and arrow black.
        Row(
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { isRowFocused = it.isFocused }
                .clickable(onClick = onClick)
                .background(if (isRowFocused) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = nameColor,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = subtitle,
                    color = nameColor.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = Icons.AutoMirrored.Filled.NavigateNext,
                contentDescription = "Open details",
                tint = nameColor.copy(alpha = 0.4f),
                modifier = Modifier.size(20.dp),
            )
        }
        // The checkbox area is its own 48 dp focus target with a faint highlight, separate from
        // the row's focus.
        var isCheckFocused by remember { mutableStateOf(false) }
        Box(
            modifier = Modifier.size(48.dp)
                .onFocusChanged { isCheckFocused = it.isFocused }
                .clickable(onClick = onSelectionToggle)
                .background(if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent, RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            // With onCheckedChange null the Checkbox only displays the state; the surrounding
            // Box's clickable does the toggling.
            Checkbox(
                checked = isSelected,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = Orange800,
                    uncheckedColor = Orange800,
                    checkmarkColor = Color.White,
                )
            )
        }
    }
}
