/*
 * Renders a two-column Compose screen that lists the user's hidden media items and lets them
 * filter the list by type, pick items and unhide them. The hidden list comes from the view model's
 * `hiddenItems` state, while the active filter and the selected ids are local remembered state.
 * The visible list, the per-pill counts and the pruning of stale selections are all derived from
 * that hidden list. Each visible entry is drawn by `HiddenItemRow`, which has two separate focus
 * targets: one opens the item and one toggles its selection. The bottom button sends the selected
 * ids to `unhideItems` and then clears the selection.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

/**
 * Management screen for items the user has hidden. The right column lists hidden items with a
 * type filter, Select All (adds only the visible filtered list) / Unselect All, a checkbox on
 * each row, clicking the non-check area opens that item's detail screen, and the unhide button
 * unhides every selected item BY ID (spanning types) via [SettingsViewModel.unhideItems].
 */
@Composable
fun HiddenItemsScreen(
    onItemClick: (mediaItemId: Long) -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    // Collecting the flow makes the screen recompose on every emission, and every value below that
    // depends on the list is then recomputed from the new snapshot.
    val hiddenItems by model.hiddenItems.collectAsState()
    
    // Filter and Selection States
    var activeFilter by remember { mutableStateOf(HiddenFilter.ALL) }
    // The selection stores ids rather than entries, so it survives filter changes: an id picked
    // under one filter stays selected while another filter hides its row.
    var selectedIds by remember { mutableStateOf<Set<Long>>(setOf()) }

    // Filter items based on the selected pill
    val filteredItems = remember(hiddenItems, activeFilter) {
        // A filter whose type is null passes the whole list through unchanged. For example, with 5
        // hidden items of which 2 are movies, the null filter shows 5 rows and a movie-type filter
        // shows 2.
        if (activeFilter.type == null) {
            hiddenItems
        } else {
            hiddenItems.filter { it.item.type == activeFilter.type }
        }
    }

    // Drop selected ids that are no longer among the hidden items (e.g., after unhiding)
    LaunchedEffect(hiddenItems) {
        // A hash set keeps each membership check constant time, so pruning is linear in the
        // selection size.
        val validIds = hiddenItems.map { it.item.id }.toHashSet()
        val filteredSelection = selectedIds.filter { validIds.contains(it) }.toHashSet()
        // The filtered set is a subset of the selection, so equal sizes mean nothing was dropped
        // and the write is skipped. For example, a selection of {1,2,3} against a list that now
        // holds only 1 and 3 becomes {1,3}, and 2 != 3 triggers the assignment.
        if (filteredSelection.size != selectedIds.size) {
            selectedIds = filteredSelection
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .padding(32.dp)){
        // The weights 1 and 2 give the description a third of the width and the list two thirds.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // ── Column 1: Static Description ──────────────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The null content description marks the icon as decorative for accessibility
                // services.
                Icon(
                    imageVector = Icons.Outlined.VisibilityOff,
                    tint = Color.White,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp))

                Spacer(modifier = Modifier.height(32.dp))

                Text(
                    text = "Hidden items",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Items you've hidden from your library. Select to unhide, or open one to manage it.",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            Spacer(modifier = Modifier.width(32.dp))

            // ── Column 2: Controls and scrolling Lists ───────────────────────────────
            Column(
                modifier = Modifier
                    .weight(2f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Top Cleanup Toolbar (Select All / Unselect All)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This weighted spacer pushes both selection buttons to the right edge of the
                    // toolbar.
                    Spacer(modifier = Modifier.weight(1f))
                    // The union keeps ids selected under other filters, and ids already selected
                    // collapse in the set. With an empty filtered list, the click leaves the
                    // selection unchanged.
                    SelectionAffordance(
                        label = "Select All",
                        enabled = true,
                        onClick = { selectedIds = selectedIds.plus(filteredItems.map { it.item.id }) }
                    )
                    
                    Spacer(modifier = Modifier.width(4.dp))
                    
                    // This clears every id, including ones whose rows the current filter hides.
                    SelectionAffordance(
                        label = "Unselect All",
                        enabled = selectedIds.isNotEmpty(),
                        onClick = { selectedIds = emptySet() }
                    )
                }

                // Type filter pills
                PillWrapper(
                    modifier = Modifier.padding(bottom = 8.dp),
                    content = {
                        HiddenFilter.entries.forEach { filter ->
                            // Dynamically determine counts
                            val count = if (filter.type == null) {
                                // Counts come from the full hidden list, not from `filteredItems`,
                                // so each pill shows its own total no matter which filter is
                                // active.
                                hiddenItems.size
                            } else {
                                hiddenItems.count { it.item.type == filter.type }
                            }

                            // The label is the filter name followed by its count, e.g. a count of
                            // 3 appends " (3)".
                            Pill(
                                label = "${filter.label} ($count)",
                                selected = activeFilter == filter,
                                onClick = { activeFilter = filter },
                                size = PillSize.MD,
                            )
                        }
                    }
                )

                // This branch also covers the case where nothing is hidden at all. Its weight
                // matches the list's weight, so the button below stays in the same place.
                if (filteredItems.isEmpty()) {
                    // Empty matching filters template
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No hidden items in this category.",
                            color = Color.Gray
                        )
                    }
                } else {
                    // The weight gives the list the height left over after the toolbar, pills and
                    // button, so the unhide button is never scrolled away.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Keying by item id ties each row's remembered focus state to its item
                        // when the list changes. LazyColumn requires keys to be unique, so ids
                        // must not repeat in the list.
                        items(
                            filteredItems,
                            key = { it.item.id },
                        ) { entry ->
                            val itemId = entry.item.id
                            HiddenItemRow(
                                entry,
                                selected = selectedIds.contains(itemId),
                                onRowClick = { onItemClick(itemId) },
                                onToggleSelected = {
                                    selectedIds = if (selectedIds.contains(itemId)) {
                                        // A toggle only touches this id, leaving every other
                                        // selected id as it was.
                                        selectedIds.minus(itemId)
                                    } else {
                                        selectedIds.plus(itemId)
                                    }
                                },
                            )
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(16.dp))
                // This counts every selected id, including ids hidden by the current filter, so
                // the button can unhide items the user cannot currently see.
                val selectionSize = selectedIds.size
                // The clear runs right after the call, so the selection is empty before the list
                // updates. If the list reports the items as gone later, the pruning effect finds
                // nothing to drop. The label reads "Unhide item" for 0 or 1 and "Unhide 3 items"
                // for 3; at 0 the button is disabled.
                ButtonPrimary(
                    onClick = {
                            model.unhideItems(selectedIds)
                            // Clear selection after action
                            selectedIds = emptySet()
                    },
                    enabled = selectionSize > 0,
                    text = if (selectionSize <= 1) "Unhide item" else "Unhide ${selectedIds.size} items",
                    fillMaxWidth = true,
                )
            }
        }
    }
}

/**
 * Draws one hidden entry as a weighted detail area with a title, a subtitle and a chevron,
 * followed by a fixed 48dp checkbox area. The two areas focus and click on their own, so D-pad
 * users can move between opening the item and toggling it.
 */
@Composable
internal fun HiddenItemRow(item: LogicalMediaItem,
                selected: Boolean,
                onRowClick: () -> Unit,
                onToggleSelected: () -> Unit,) {
    val isEpisode = item.item.type == MediaItemType.EPISODE
    // The title is used only if it is present and not blank. Otherwise an episode falls back to
    // "Episode 4" when its number is 4, or "Episode" with no number, and any other type falls back
    // to "Unknown".
    val showName = item.metadata?.title?.takeIf { it.isNotBlank() }
        ?: if (isEpisode) item.item.episodeNumber?.let { "Episode $it" } ?: "Episode" else "Unknown"

    val subtitle = when (item.item.type) {
        MediaItemType.EPISODE -> {
            // A missing or blank parent title falls back to "Show".
            var sub = item.parentMetadata?.title?.takeIf { it.isNotBlank() }?: "Show"
            val season = item.item.seasonNumber
            val episode = item.item.episodeNumber
            if (season != null && episode != null) {
                // The suffix appears only when both numbers are present; %02d pads to two digits,
                // e.g. season 1 episode 12 gives " · S01E12", while 100 prints in full as S100.
                sub += " · S%02dE%02d".format(season, episode)
            }
            sub
        }
        // A movie shows its release year, or "Movie" when there is none.
        MediaItemType.MOVIE -> {"${item.metadata?.releaseYear ?: "Movie"}"}
        MediaItemType.SHOW ->  {"Show"}
        // The `when` is an expression with no else branch, so adding a new enum constant stops
        // compilation until it gets a branch here.
        MediaItemType.TRAILER -> "Trailer"
    }

        // This focus flag is remembered per row and drives the inverted look: a white pill with
        // black text while focused.
        var isRowFocused by remember { mutableStateOf(false) }
        val nameColor = if (isRowFocused) Color.Black else Color.White
        // `onFocusChanged` sits before `clickable`, so it observes the focus of the clickable
        // node, and the background is applied inside the click area.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1. The main row hit-box (Navigation)
            Row(modifier = Modifier
                .weight(1f)
                .onFocusChanged { isRowFocused = it.isFocused }
                .clickable(onClick = onRowClick)
                    .background(
                        if (isRowFocused) Color.White else Color.Transparent,
                        RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical =12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically){
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                Text(
                    text = showName,
                    color = nameColor,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The subtitle uses the title's color at half alpha, so it also turns dark while
                // the row is focused.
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
        // 2. The dedicated checkbox hit-box
        var isCheckFocused by remember { mutableStateOf(false) }
        // The focused checkbox area gets only a faint 10% white tint, unlike the solid highlight
        // on the detail area.
        Box(modifier = Modifier .size(48.dp)
                .onFocusChanged { isCheckFocused = it.isFocused }
                .clickable(onClick = onToggleSelected)
                .background(if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                    RoundedCornerShape(4.dp)),contentAlignment = Alignment.Center){
        // A null `onCheckedChange` leaves the checkbox as a display only, so toggling goes through
        // the surrounding `Box` and there is one focus target. The checked and unchecked border
        // colors are the same.
        Checkbox(
            checked = selected,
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
