/*
 * Runs a three-step reassign flow whose current step comes from reassignMode: search for a show,
 * review the file-to-episode preview, then a progress view while applying. One FocusRequester is
 * shared. On every mode change an effect requests it, and the step being shown attaches it to its
 * first control, the search field or the Apply button. Searching, picking a show, applying and
 * going back all go through BulkFixViewModel; this file reads its state flows and forwards input.
 * ItemPreviewBlock, SectionHeader and SkippedItemRow render the text pieces of the preview list.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.details.TmdbSearchResult
import com.welsaza.tv.ui.theme.Slate950

/**
 * Side panel of the bulk reassign ([BulkPanelMode.Reassign]): search a TV show, then confirm the
 * file→episode preview, then apply. Which step shows follows [BulkFixViewModel.reassignMode].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BulkReassignPanel(model: BulkFixViewModel, modifier: Modifier = Modifier) {
    val mode by model.reassignMode.collectAsState()
    val initialFocus = remember { FocusRequester() }
    // Keyed on mode, so it reruns after each step switch. The try/catch covers the Applying step,
    // where no control carries the requester, and any moment when the new step's control is not
    // yet attached.
    LaunchedEffect(mode) {
        try { initialFocus.requestFocus() } catch (e: Exception) {}
    }
    // The exit that returns Cancel keeps directional-key focus inside the panel. The disabled
    // clickable with an empty handler makes a press on the panel itself do nothing.
    Box(
        modifier = modifier
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(420.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .clickable(enabled = false, onClick = {})
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(24.dp)
    ) {
        // Each mode has exactly one branch, and only the first two attach initialFocus.
        when (mode) {
            BulkReassignMode.ShowPicker -> ShowPickerContent(model, initialFocus)
            BulkReassignMode.Confirm -> ConfirmContent(model, initialFocus)
            BulkReassignMode.Applying -> Column {
                Text("Reassigning…", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(16.dp))
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}

@Composable
private fun ShowPickerContent(model: BulkFixViewModel, initialFocus: FocusRequester) {
    val query by model.searchQuery.collectAsState()
    val results by model.searchResults.collectAsState()
    val isSearching by model.isSearching.collectAsState()
    Column(Modifier.fillMaxSize()) {
        Text("Reassign to a TV show", color = Color.White, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(12.dp))
        // Newlines are stripped before the text reaches the view model, so a line break never
        // enters the query. The placeholder is drawn under the field only while the query is
        // empty.
        BasicTextField(
            value = query,
            onValueChange = { model.onSearchQueryChanged(it.replace("\n", "")) },
            modifier = Modifier.fillMaxWidth().focusRequester(initialFocus),
            textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
            singleLine = true,
            cursorBrush = SolidColor(Color.White),
            decorationBox = { inner ->
                if (query.isEmpty()) Text("Search a TV show…", style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 16.sp))
                inner()
            },
        )
        Spacer(Modifier.height(12.dp))
        if (isSearching) CircularProgressIndicator(color = Color.White)
        // Only TV show results are passed on; choosing any other kind of result does nothing.
        val onShowSelected = { result: TmdbSearchResult ->
            if (result is TmdbSearchResult.TvShow) model.onShowSelected(result.show)
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(results.size) { index -> ShowPickerSearchResultItem(results, onShowSelected).invoke(this, index) }
        }
    }
}

@Composable
private fun ConfirmContent(model: BulkFixViewModel, initialFocus: FocusRequester) {
    val show by model.selectedShow.collectAsState()
    val preview by model.reassignPreview.collectAsState()
    // The preview is split on hasAnyMapping while keeping its order. Items with at least one
    // mapping are listed first and the rest under a separate header.
    val mapped = preview.filter { it.hasAnyMapping }
    val skipped = preview.filterNot { it.hasAnyMapping }
    Column(Modifier.fillMaxSize()) {
        // With no selected show the heading reads "Reassign to " with nothing after it.
        Text("Reassign to ${show?.name.orEmpty()}", color = Color.White, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Apply carries initialFocus, so entering the confirm step lands focus on it.
            ButtonPrimary(onClick = { model.applyReassign() }, text = "Apply", focusRequester = initialFocus)
            ButtonSecondary(onClick = { model.goBackToShowPicker() }, text = "Back")
        }
        Spacer(Modifier.height(12.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            // Each header is emitted only when its section has rows, so an empty section leaves no
            // stray header.
            if (mapped.isNotEmpty()) {
                item(content = ComposableSingletonsBulkReassignPanel.sectionHeaderItem)
                items(mapped.size) { index -> ConfirmContentPreviewItem(mapped).invoke(this, index) }
            }
            if (skipped.isNotEmpty()) {
                item(content = ComposableSingletonsBulkReassignPanel.skippedSectionHeaderItem)
                items(skipped.size) { index -> ConfirmContentSkippedItem(skipped).invoke(this, index) }
            }
        }
    }
}

@Composable
internal fun SectionHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = Color.White.copy(alpha = 0.5f),
        modifier = Modifier.padding(vertical = 6.dp),
    )
}

/** One item's title with each of its files and the episode it will become (`S01E02`). */
@Composable
internal fun ItemPreviewBlock(item: BulkReassignItemPreview) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(item.itemTitle, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        // Each mapping becomes one line. For example, season 1 episode 2 reads "filename →
        // S01E02", with both numbers padded to two digits.
        item.mappings.forEach { m ->
            Text(
                m.file.filename + " → " + "S%02dE%02d".format(m.season, m.episode),
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Unmatched files follow the mapped ones, dimmer, and are labelled as not moved.
        item.unmatchedFiles.forEach { f ->
            Text("${f.filename} → not moved", color = Color.White.copy(alpha = 0.4f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun SkippedItemRow(title: String) {
    Text(
        text = title,
        color = Color.White.copy(alpha = 0.5f),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}
