/*
 * Records Trakt diagnostic events three ways: to logcat at once, to an in-memory list published
 * through a StateFlow, and to a text file written on a background IO coroutine. Each info, warn or
 * error call builds an entry and adds it to the flow and to a pending list under one lock. It then
 * queues a file write behind a mutex, and clear and reloadFromDisk take that same mutex. Persisted
 * lines use control-character separators and escape newlines so that parse can rebuild entries
 * when reloading.
 */
package com.welsaza.tv.source.trakt

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Single source of truth for Trakt diagnostics.
 *
 * Outputs:
 *  - Logcat via android.util.Log
 *  - Append-only file at `<filesDir>/trakt-events.log` /
 *    `<filesDir>/trakt-events.log.1` (one rotation step kept)
 *  - In-memory ring of the most recent 1000 entries, exposed as a [StateFlow].
 */
@Singleton
class TraktEventLogger @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /** Severity of a [TraktLogEntry]. */
    enum class Level { INFO, WARN, ERROR }

    data class TraktLogEntry(
        val timestampMs: Long,
        val level: Level,
        val tag: String,
        val message: String,
        val stackTrace: String?
    ) {
        companion object {
            /** Splits a persisted line back into an entry. Returns null for malformed lines. */
            fun parse(raw: String): TraktLogEntry? {
                // Splits on the same character that SEPARATOR writes. An entry with no stack trace
                // still yields five parts, because the trailing empty field is kept.
                val parts = raw.split('\u0001')
                if (parts.size < 5) return null
                // An unparsable timestamp or unknown level rejects the whole line, which readLines
                // then skips.
                val timestampMs = runCatching {
                    ISO_FORMATTER.parse(parts[0])?.time
                }.getOrNull() ?: return null
                val level = runCatching { Level.valueOf(parts[1]) }.getOrNull() ?: return null
                // An empty fifth field maps back to a null stackTrace, undoing the empty string
                // that formatLine writes for null.
                return TraktLogEntry(
                    timestampMs = timestampMs,
                    level = level,
                    tag = parts[2].replace(STACK_TOKEN, "\n"),
                    message = parts[3].replace(STACK_TOKEN, "\n"),
                    stackTrace = parts[4].takeIf { it.isNotEmpty() }?.replace(STACK_TOKEN, "\n")
                )
            }
        }
    }

    /**
     * Holds at most MAX_IN_MEMORY entries, oldest first.
     */
    private val _entries = MutableStateFlow<List<TraktLogEntry>>(emptyList())
    val entries: StateFlow<List<TraktLogEntry>> = _entries.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes appends, rotation, clear and reload, so file contents and the flow value are
     * never changed by two of them at once.
     */
    private val writeMutex = kotlinx.coroutines.sync.Mutex()
    /**
     * Holds entries added to the flow whose file write has not finished yet. It is guarded by
     * synchronizing on itself, so reloadFromDisk can merge them with what is on disk.
     */
    private val pending = ArrayList<TraktLogEntry>()

    val logFile: File
        get() = File(context.filesDir, FILE_NAME)

    private val rotatedFile: File
        get() = File(context.filesDir, "$FILE_NAME.1")

    fun info(tag: String, message: String) = append(Level.INFO, tag, message, null)

    fun warn(tag: String, message: String, error: Throwable? = null) =
        append(Level.WARN, tag, message, error)

    fun error(tag: String, message: String, error: Throwable? = null) =
        append(Level.ERROR, tag, message, error)

    private fun append(level: Level, tag: String, message: String, error: Throwable?) {
        when (level) {
            Level.INFO -> Log.i(tag, message, error)
            Level.WARN -> Log.w(tag, message, error)
            Level.ERROR -> Log.e(tag, message, error)
        }
        val entry = TraktLogEntry(
            timestampMs = System.currentTimeMillis(),
            level = level,
            tag = tag,
            message = message,
            stackTrace = error?.stackTraceToString()
        )
        // Adding to pending and to the flow under one lock means a reload never sees an entry in
        // neither place.
        synchronized(pending) {
            pending.add(entry)
            // takeLast drops the oldest entries; with 1000 held, adding one keeps the newest 1000.
            _entries.update { current ->
                (current + entry).takeLast(MAX_IN_MEMORY)
            }
        }
        scope.launch {
            writeMutex.withLock {
                runCatching {
                    val file = logFile
                    // Size is checked before appending, so the active file can pass 1 MB by one
                    // line. After a rotation, appendText starts a fresh file.
                    if (file.exists() && file.length() > MAX_FILE_BYTES) {
                        rotate(file)
                    }
                    file.appendText(formatLine(entry))
                }.onFailure { Log.w(TAG, "TraktEventLogger: file append failed", it) }
                // The entry leaves pending even when the write failed, so a failed line is not
                // retried.
                synchronized(pending) { pending.remove(entry) }
            }
        }
    }

    /** Wipes the active file, the rotated backup and the in-memory entries. */
    fun clear() {
        scope.launch {
            writeMutex.withLock {
                // Entries still in pending are not removed and will be appended to a new file
                // afterwards.
                runCatching { logFile.delete() }
                runCatching { rotatedFile.delete() }
                _entries.value = emptyList()
            }
        }
    }

    /**
     * Reads the on-disk log into the StateFlow, so entries from previous
     * sessions are shown as well.
     */
    fun reloadFromDisk() {
        scope.launch {
            writeMutex.withLock {
                val combined = mutableListOf<TraktLogEntry>()
                if (rotatedFile.exists()) combined.addAll(readLines(rotatedFile))
                if (logFile.exists()) combined.addAll(readLines(logFile))
                synchronized(pending) {
                    // The rotated file's lines come first, then the active file's, then unwritten
                    // pending entries. The newest 1000 are kept.
                    _entries.value = (combined + pending).takeLast(MAX_IN_MEMORY)
                }
            }
        }
    }

    private fun rotate(current: File) {
        runCatching {
            if (rotatedFile.exists()) rotatedFile.delete()
            // The renameTo result is not checked; if it fails, the next append goes to the
            // oversized file.
            current.renameTo(rotatedFile)
        }
    }

    /**
     * Any read error gives an empty list, and malformed lines are dropped.
     */
    private fun readLines(file: File): List<TraktLogEntry> = runCatching {
        file.bufferedReader().useLines { lines ->
            lines.mapNotNull { TraktLogEntry.parse(it) }.toList()
        }
    }.getOrDefault(emptyList())

    private fun formatLine(entry: TraktLogEntry): String {
        val ts = ISO_FORMATTER.format(Date(entry.timestampMs))
        val stack = entry.stackTrace?.replace("\n", STACK_TOKEN) ?: ""
        return buildString {
            append(ts).append(SEPARATOR)
                .append(entry.level.name).append(SEPARATOR)
                .append(entry.tag.replace("\n", STACK_TOKEN)).append(SEPARATOR)
                .append(entry.message.replace("\n", STACK_TOKEN)).append(SEPARATOR)
                .append(stack)
                .append('\n')
        }
    }

    /** Lock-free read-modify-write of the state flow's value. */
    private inline fun MutableStateFlow<List<TraktLogEntry>>.update(
        transform: (List<TraktLogEntry>) -> List<TraktLogEntry>
    ) {
        // Retries until no concurrent writer changed the value in between, so transform may run
        // more than once.
        while (true) {
            val current = value
            if (compareAndSet(current, transform(current))) return
        }
    }

    companion object {
        private const val TAG = "TraktEventLogger"
        private const val FILE_NAME = "trakt-events.log"
        private const val MAX_FILE_BYTES = 1L * 1024 * 1024  // 1 MB
        private const val MAX_IN_MEMORY = 1000

        private const val SEPARATOR = "\u0001" // Field separator of persisted lines
        private const val STACK_TOKEN = "\u0002" // Stands in for newlines of persisted fields on disk

        /**
         * Formats in the default time zone with no offset, so parse reads times back correctly
         * only in that same zone.
         */
        private val ISO_FORMATTER = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
    }
}
