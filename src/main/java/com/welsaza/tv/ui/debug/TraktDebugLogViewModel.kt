package com.welsaza.tv.ui.debug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.source.trakt.TraktEventLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Exposes the Trakt event log as a flow of parsed entries, plus actions
 * (reload, clear) and remote-paste upload.
 */
@HiltViewModel
class TraktDebugLogViewModel @Inject constructor(
    private val logger: TraktEventLogger,
) : ViewModel() {

    /**
     * Same flow as the logger's, so clear and reload show up here with no extra step.
     */
    val entries: StateFlow<List<TraktEventLogger.TraktLogEntry>> = logger.entries

    /** Where the log lives on disk. */
    fun logFile(): File = logger.logFile

    fun clear() = logger.clear()

    fun reloadFromDisk() = logger.reloadFromDisk()

    // ── Remote paste upload ───────────────────────────────────────────────────

    private val _uploadState = MutableStateFlow<PasteUploadState>(PasteUploadState.Idle)
    val uploadState: StateFlow<PasteUploadState> = _uploadState.asStateFlow()

    /**
     * Reads the full log (both rotated files) from disk, formats it back into
     * plain text, truncates it, POSTs it to dpaste.org, and exposes the
     * resulting URL via [uploadState].
     */
    fun uploadToPaste() {
        // Repeat calls while Uploading return early, so a second tap does not start a parallel
        // post.
        if (_uploadState.value is PasteUploadState.Uploading) return
        viewModelScope.launch {
            _uploadState.value = PasteUploadState.Uploading
            // Any exception, including the empty-log error, becomes Failed with its message
            // instead of escaping the coroutine.
            _uploadState.value = runCatching {
                // File reads and the network call both block, so they run off the main thread.
                withContext(Dispatchers.IO) {
                    val plainText = readFormattedLog()
                    if (plainText.isBlank()) {
                        error("Log is empty — nothing to upload.")
                    }
                    postToDpaste(plainText)
                }
            }.fold(
                onSuccess = { url -> PasteUploadState.Success(url) },
                onFailure = { e -> PasteUploadState.Failed(e.message ?: "Upload failed") },
            )
        }
    }

    /**
     * Success or Failed stays until this resets to Idle.
     */
    fun dismissUploadResult() {
        _uploadState.value = PasteUploadState.Idle
    }

    /**
     * Pulls the entries that are currently on disk (rotated .1 first, then the
     * active file) and re-formats them into human-readable lines. Truncated to
     * the last [MAX_PAYLOAD_BYTES] characters.
     */
    fun readFormattedLog(): String {
        // The rotated backup sits next to the active file with a ".1" suffix.
        val active = logger.logFile
        val rotated = File(active.parentFile, "${active.name}.1")
        // Rotated file first keeps lines oldest to newest; a missing file adds nothing.
        val raw = buildList {
            if (rotated.exists()) {
                addAll(rotated.readLines())
            }
            if (active.exists()) {
                addAll(active.readLines())
            }
        }
        // Lines that parse to null are dropped.
        val entries = raw
            .mapNotNull { TraktEventLogger.TraktLogEntry.parse(it) }
            .map { entry ->
                val ts = TIMESTAMP_FORMAT.format(Date(entry.timestampMs))
                // Padding only lengthens, so a 25-char tag stays 25 and shifts that row's columns.
                val level = entry.level.name.padEnd(5)
                val tag = entry.tag.padEnd(20)
                val stack = entry.stackTrace?.let { "\n$it" }.orEmpty()
                "$ts $level $tag ${entry.message}$stack"
            }
        val joined = entries.joinToString("\n")
        // Keep the tail, where the newest entries are.
        return if (joined.length > MAX_PAYLOAD_BYTES) {
            // Counts characters, so 200,000 keeps the last 180,000 and the first line may start
            // mid-entry.
            joined.takeLast(MAX_PAYLOAD_BYTES)
        } else {
            joined
        }
    }

    /**
     * Posts [content] to dpaste.org as application/x-www-form-urlencoded and
     * returns the resulting paste URL. Throws on network / HTTP error.
     */
    @Throws(IOException::class)
    fun postToDpaste(content: String): String {
        val connection = ApiHostInterceptor.openConnection(DPASTE_ENDPOINT)
        return try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.setRequestProperty("User-Agent", "Welsaza/1.6.1")
            val form = listOf(
                "content=${URLEncoder.encode(content, "UTF-8")}",
                "lexer=_text",
                "expires=7",
            ).joinToString("&")
            // Closing the stream finishes the body before the response code is read.
            connection.outputStream.use { os ->
                os.write(form.toByteArray(Charsets.UTF_8))
            }
            val code = connection.responseCode
            // A missing or unreadable error stream leaves an empty message after the code.
            if (code !in 200..299) {
                val errorBody = runCatching { connection.errorStream?.bufferedReader()?.readText() }
                    .getOrNull().orEmpty().take(160)
                throw IOException("HTTP $code: $errorBody")
            }
            // The paste URL is expected on its own line of the response body.
            val body = connection.inputStream.bufferedReader().use { it.readText() }.trim()
            // Falls back to the first line, so an empty body yields "" and fails the check below.
            val url = body.lines().firstOrNull { it.startsWith("http") }
                ?: body.lines().firstOrNull()
                ?: body
            if (!url.startsWith("http")) {
                throw IOException("Unexpected response: ${body.take(120)}")
            }
            url
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val DPASTE_ENDPOINT = "https://dpaste.org/api/"

        // Upper bound, in characters, for the uploaded log text.
        const val MAX_PAYLOAD_BYTES = 180_000

        /**
         * Locale.US fixes digit formatting; the device time zone still applies.
         */
        val TIMESTAMP_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }
}
