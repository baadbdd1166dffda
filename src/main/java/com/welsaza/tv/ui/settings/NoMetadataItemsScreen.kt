/*
 * Shows media items whose metadata is missing on a two-column TV page, with a type filter, a row
 * per item that opens its details, and checkboxes that collect items for a bulk fix. The item list
 * comes from the settings view model's flow, and the selection and panel state come from the
 * bulk-fix view model, both collected as Compose state. The filter lives only in local state and
 * only changes which rows are drawn, so a selection survives filter changes. The Fix button opens
 * the options panel, which can lead to the reassign panel, and these panels are drawn over the
 * list inside the same Box.
 */
package com.welsaza.tv.ui.settings

import androidx.activity.compose.BackHandler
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
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.welsaza.tv.data.db.models.NoMetadataItem
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillSize
import com.welsaza.tv.ui.components.PillWrapper
import com.welsaza.tv.ui.settings.bulk.BulkFixViewModel
import com.welsaza.tv.ui.settings.bulk.BulkReassignPanelCollector
import com.welsaza.tv.ui.settings.bulk.BulkPanelMode
import com.welsaza.tv.ui.settings.bulk.BulkOptionsPanel
import com.welsaza.tv.ui.settings.bulk.BulkReassignPanel
import com.welsaza.tv.ui.components.ButtonPrimary
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.material3.Checkbox

private fun getDisplayTitle(item: NoMetadataItem): String {
    // Default to "Unknown" when the metadata title is missing or blank so
    // every row always shows something identifying.
    val tmdbTitle = item.metadata?.title?.takeIf { !it.isNullOrBlank() }
    return tmdbTitle ?: "Unknown"
}

/**
 * Uses only the first attached file; with no files this returns null and the row subtitle falls
 * back to the type label alone.
 */
private fun getDisplayFilename(item: NoMetadataItem): String? {
    return item.files.firstOrNull()?.filename
}

/**
 * "Items without metadata": shows every item whose metadata match has failed.
 * Clicking a row reports the item id through [onItemClick].
 *
 * The pills at the top let the user narrow the list by media type.
 */
@Composable
fun NoMetadataItemsScreen(
    onItemClick: (Long) -> Unit,
    onFixItem: (Long) -> Unit = {},
    model: SettingsViewModel = hiltViewModel(),
    bulkFixModel: BulkFixViewModel = hiltViewModel(),
) {
    // Each emission recomposes the screen and restarts the selection-pruning effect below, because
    // that effect is keyed on this list.
    val noMetadataItems by model.itemsWithoutMetadata.collectAsState()
    val selectedIds by bulkFixModel.selectedIds.collectAsState()
    val panelMode by bulkFixModel.panelMode.collectAsState()
    val context = LocalContext.current
    // Fix on a single selected item opens its single-fix screen; the model's messages show as toasts.
    LaunchedEffect(bulkFixModel) { bulkFixModel.singleFixRequests.collect { onFixItem(it) } }
    LaunchedEffect(bulkFixModel) { bulkFixModel.userEvents.collect(BulkReassignPanelCollector(context)) }
    // An item that leaves the list (fixed on its single-fix page) leaves the selection too.
    LaunchedEffect(noMetadataItems) {
        // Set difference of the selected ids and the listed ids: with {1, 2, 5} selected and items
        // 1 and 5 still listed, only 2 is dropped, and an empty list drops every selected id.
        bulkFixModel.dropFromSelection(bulkFixModel.selectedIds.value - noMetadataItems.map { it.item.id }.toSet())
    }
    // Back closes an open options or reassign panel before it leaves the page.
    BackHandler(enabled = panelMode != BulkPanelMode.Hidden) { bulkFixModel.closePanel() }
    // Held with remember, not saved state, so it starts again at ALL whenever the screen is
    // recreated.
    var activeFilter by remember { mutableStateOf(NoMetadataFilter.ALL) }

    // Re-filters only when the list or the filter changes; a filter whose type is null stands for
    // all types and returns the list unchanged.
    val filteredItems = remember(noMetadataItems, activeFilter) {
        if (activeFilter.type == null) {
            noMetadataItems
        } else {
            noMetadataItems.filter { it.item.type == activeFilter.type }
        }
    }

    // A Box lets the panels below be drawn on top of the two-column Row, because later children of
    // a Box are drawn above earlier ones.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.HelpOutline,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color.White,
                )
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    "Items without metadata",
                    style = MaterialTheme.typography.headlineLarge,
                    color = Color.White,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "These items couldn't be matched in TMDb. Tap an item to open its details and fix its metadata.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.7f),
                )
            }


            Spacer(modifier = Modifier.width(32.dp))

            // The weights split the width 1:2, so the list column gets two thirds of what remains
            // after the 32dp gap.
            Column(
                modifier = Modifier.weight(2f).fillMaxHeight(),
            ) {
                PillWrapper(modifier = Modifier.padding(bottom = 8.dp)) {
                    NoMetadataFilter.entries.forEach { filter ->
                        val count = if (filter.type == null) {
                            noMetadataItems.size
                        } else {
                            noMetadataItems.count { it.item.type == filter.type }
                        }
                        Pill(
                            label = "${filter.label} ($count)",
                            selected = activeFilter == filter,
                            onClick = { activeFilter = filter },
                            size = PillSize.MD,
                        )
                    }
                }

                // The empty message depends only on the filtered list, so selected items hidden by
                // the current filter still count toward the Fix button.
                if (filteredItems.isEmpty()) {
                    Box(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "No items in this category.",
                            color = Color.Gray,
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Keying rows by item id keeps each row's remembered focus state attached
                        // to its item when the list shrinks or the filter changes.
                        items(filteredItems, key = { it.item.id }) { noMetadataItem ->
                            val itemId = noMetadataItem.item.id
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.weight(1f)) {
                                    NoMetadataItemRow(
                                        item = noMetadataItem,
                                        onClick = { onItemClick(itemId) },
                                    )
                                }
                                // The checkbox is a separate focus target beside the row, so
                                // toggling selection never opens the item.
                                Checkbox(
                                    checked = itemId in selectedIds,
                                    onCheckedChange = { bulkFixModel.toggle(itemId) },
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                ButtonPrimary(
                    onClick = { bulkFixModel.openOptions() },
                    enabled = selectedIds.isNotEmpty(),
                    text = if (selectedIds.size <= 1) "Fix item" else "Fix ${selectedIds.size} items",
                    fillMaxWidth = true,
                )
            }
        }
        if (panelMode == BulkPanelMode.Options) {
            // Created when the options panel enters composition and forgotten when it leaves, so
            // each opening gets a new requester.
            val optionsFocus = remember { FocusRequester() }
            BulkOptionsPanel(
                modifier = Modifier.align(Alignment.CenterEnd),
                initialFocusRequester = optionsFocus,
                count = selectedIds.size,
                onFixClicked = { bulkFixModel.onFixTapped() },
                onRefreshClicked = { bulkFixModel.bulkRefresh() },
                onHideClicked = { bulkFixModel.bulkHide() },
            )
        }
        // Options and Reassign come from one mode value, so at most one of the two panels is shown
        // at a time.
        if (panelMode == BulkPanelMode.Reassign) {
            BulkReassignPanel(bulkFixModel, modifier = Modifier.align(Alignment.CenterEnd))
        }
    }
}

@Composable
private fun NoMetadataItemRow(
    item: NoMetadataItem,
    onClick: () -> Unit,
) {
    // The when has no else branch, so a new media type added to the enum must get a label here
    // before this compiles.
    val typeLabel = when (item.item.type) {
        MediaItemType.MOVIE -> "Movie"
        MediaItemType.SHOW -> "Show"
        MediaItemType.EPISODE -> "Episode"
        MediaItemType.TRAILER -> "Trailer"
    }
    val displayFilename = getDisplayFilename(item)
    // For a file named movie.mkv on a movie item this gives "movie.mkv · Movie".
    val subtitle = if (displayFilename != null) "$displayFilename · $typeLabel" else typeLabel
    // Each row keeps its own focus flag, which drives the inverted colours: white background with
    // black text when focused, transparent with white text otherwise.
    var isFocused by remember { mutableStateOf(false) }
    val textColor = if (isFocused) Color.Black else Color.White

    // onFocusChanged comes before clickable so it sees the focus of the node that clickable adds;
    // background comes before padding so the highlight also fills the 12dp padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .background(
                color = if (isFocused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(6.dp),
            )
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = getDisplayTitle(item),
                color = textColor,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = subtitle,
                color = textColor.copy(alpha = 0.5f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Icon(
            imageVector = Icons.AutoMirrored.Filled.NavigateNext,
            contentDescription = "Open details",
            modifier = Modifier.size(20.dp),
            tint = textColor.copy(alpha = 0.4f),
        )
    }
}
