/*
 * Reports a PROCESSING_FILES progress update through the caller's callback and suspends until the
 * callback returns.
 */
package com.welsaza.tv.data

suspend fun notifyProcessingFiles(
    onProgress: suspend (SyncProgress) -> Unit,
    totalFiles: Int,
    processed: Int
) {
    onProgress(SyncProgress(
        totalFiles,
        processed,
        SyncProgress.SyncStatus.PROCESSING_FILES
    ))
}
