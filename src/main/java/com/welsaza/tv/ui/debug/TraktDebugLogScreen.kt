/*
 * Shows the persisted Trakt event log as a live, auto-scrolling list and offers four actions on
 * it: upload to a paste service, share the file, reload from disk and clear. Data flows one way:
 * the view model exposes `entries` and `uploadState` as flows, and the screen collects them and
 * recomposes. Every button calls back into the view model, except Share, which reads the file from
 * `model.logFile()` and hands it to Android's share chooser through a FileProvider URI.
 */
package com.welsaza.tv.ui.debug

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Live-tailing viewer for the persisted Trakt activity log. The list updates
 * as new events stream in; the share button exports the on-disk file via
 * Android's chooser.
 *
 * Each row shows time, level, tag and message.
 */
@Composable
fun TraktDebugLogScreen(
    model: TraktDebugLogViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so collection pauses while the screen is below STARTED.
    // Each new list emitted by the view model recomposes the header count and the rows.
    val entries by model.entries.collectAsStateWithLifecycle()
    // Created before any branch so the scroll position survives recompositions. It is attached
    // only to the LazyColumn, which exists only while entries are non-empty.
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Reload from disk on entry so events persisted by an earlier run show up.
    LaunchedEffect(Unit) { model.reloadFromDisk() }

    // Keep the view pinned to the newest event as it streams in.
    LaunchedEffect(entries.size) {
        // Keyed on the size, so the effect reruns only when the count changes. It scrolls only
        // while the list reports it cannot scroll further forward, so a user who has scrolled up
        // to read older rows is not pulled back down. The non-empty check keeps the index below
        // from becoming -1.
        if (entries.isNotEmpty() && !listState.canScrollForward) {
            // The last index is size minus one; with 12 entries this scrolls to item 11.
            listState.scrollToItem(entries.size - 1)
        }
    }

    // The children stack from top to bottom: title, count, action row, an optional upload banner,
    // then either the list or an empty-state hint.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Trakt activity log",
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
        )
        Text(
            text = "${entries.size} events captured. Newest at bottom.",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White.copy(alpha = 0.6f),
        )
        Spacer(Modifier.height(16.dp))
        // Collected here rather than at the top because only the buttons and the banner below read
        // it.
        val uploadState by model.uploadState.collectAsStateWithLifecycle()
        val uploading = uploadState is PasteUploadState.Uploading
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // Disabled while an upload is running, so repeated presses cannot start a second one.
            // It is also disabled when there is nothing to send.
            ButtonPrimary(
                onClick = { model.uploadToPaste() },
                enabled = !uploading && entries.isNotEmpty(),
                text = if (uploading) "Uploading…" else "Upload log",
            )
            // Always enabled; `shareLog` returns silently when the file is missing or empty, so
            // pressing Share with an empty log does nothing.
            ButtonSecondary(
                onClick = { shareLog(context, model.logFile()) },
                text = "Share log",
            )
            ButtonSecondary(
                onClick = { model.reloadFromDisk() },
                text = "Reload from disk",
            )
            // Clearing empties `entries`, which switches the lower area to the empty-state hint,
            // and the header count updates.
            ButtonSecondary(
                onClick = { model.clear() },
                text = "Clear log",
            )
        }
        Spacer(Modifier.height(16.dp))

        // Upload result / in-progress banner.
        when (val state = uploadState) {
            is PasteUploadState.Idle -> {}
            is PasteUploadState.Uploading -> {
                // The Idle branch draws nothing, so the list sits directly under the buttons until
                // an upload starts.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Uploading log to dpaste.org…",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.7f),
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
            is PasteUploadState.Success -> {
                // The success panel shows the paste URL large and in monospace so it can be read
                // aloud. Dismiss asks the view model to reset the upload state, which removes the
                // panel.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF1F3A1F))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Log uploaded — read the URL below to whoever's debugging:",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.75f),
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = state.url,
                        style = MaterialTheme.typography.headlineMedium,
                        color = Color.White,
                        fontFamily = FontFamily.Monospace,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Paste expires in 7 days.",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.5f),
                    )
                    Spacer(Modifier.height(12.dp))
                    ButtonSecondary(onClick = { model.dismissUploadResult() }, text = "Dismiss")
                }
                Spacer(Modifier.height(8.dp))
            }
            is PasteUploadState.Failed -> {
                // The failure panel shows the view model's error message; Dismiss clears it in the
                // same way as on success.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF3A1F1F))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Upload failed",
                        style = MaterialTheme.typography.titleMedium,
                        color = Color(0xFFFFCDD2),
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = state.message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.75f),
                    )
                    Spacer(Modifier.height(12.dp))
                    ButtonSecondary(onClick = { model.dismissUploadResult() }, text = "Dismiss")
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        // With no entries, a centred hint replaces the LazyColumn and fills the remaining space.
        if (entries.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "No Trakt activity yet.\nUse the app a bit and come back — events will appear here.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White.copy(alpha = 0.5f),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                    .padding(12.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                itemsIndexed(
                    items = entries,
                    // Index-prefixed so identical entries logged twice still get distinct keys.
                    key = { index, entry ->
                        "$index-${entry.timestampMs}-${entry.tag}-${entry.message.hashCode()}"
                    },
                ) { _, entry ->
                    LogEntryRow(entry)
                }
            }
        }
    }
}

/**
 * Renders one entry as four columns. The first three use fixed widths of 110, 56 and 160 dp, so
 * time, level and tag line up from row to row, and the message takes the rest of the width.
 */
@Composable
private fun LogEntryRow(entry: TraktEventLogger.TraktLogEntry) {
    // The `when` has no else branch, so it covers every Level value; adding a new level requires a
    // colour here.
    val levelColor = when (entry.level) {
        TraktEventLogger.Level.INFO -> Color(0xFFB8C6D9)
        TraktEventLogger.Level.WARN -> Color(0xFFFFC107)
        TraktEventLogger.Level.ERROR -> Color(0xFFFF6B6B)
    }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = TIME_FORMATTER.format(Date(entry.timestampMs)),
            modifier = Modifier.width(110.dp),
            color = Color.White.copy(alpha = 0.4f),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
        // Pads the name to five characters, the length of "ERROR", so "INFO" becomes "INFO " and
        // the monospace column stays even.
        Text(
            text = entry.level.name.padEnd(5),
            modifier = Modifier.width(56.dp),
            color = levelColor,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = entry.tag,
            modifier = Modifier.width(160.dp),
            color = Color.White.copy(alpha = 0.55f),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = entry.message,
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Month, day and 24-hour time with no year. Locale.US keeps the digits ASCII whatever the device
 * language, and the device's default time zone applies. The formatter is shared by all rows and
 * reused for each one.
 */
private val TIME_FORMATTER = SimpleDateFormat("MM-dd HH:mm:ss", Locale.US)

/**
 * Shares the on-disk file rather than the in-memory list, so the recipient gets what the logger
 * has persisted. A missing or zero-length file ends the call with no feedback.
 */
private fun shareLog(context: Context, file: File) {
    if (!file.exists() || file.length() == 0L) return
    // The authority is the app package plus ".fileprovider"; it must match a provider registered
    // under that authority for the file's location.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file,
    )
    // EXTRA_STREAM carries the content URI, and the read grant lets the chosen app open it.
    // NEW_TASK is needed because the context may not be an Activity.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, "Welsaza Trakt log")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // runCatching swallows any failure to launch, such as no app handling the intent, and the
    // result is discarded, so the press simply has no effect.
    runCatching {
        // The flag is added to the chooser too, because the chooser is the intent actually started
        // from this context.
        val chooser = Intent.createChooser(intent, "Share Trakt log").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
