/*
 * Builds the reassign preview for the chosen media items, splitting each item's files into
 * season/episode mappings or unmatched files, and publishes the list only after every id is
 * processed.
 */
package com.welsaza.tv.ui.settings.bulk

import com.welsaza.tv.data.db.entities.MediaFile

internal suspend fun BulkFixViewModel.loadReassignPreview(ids: List<Long>) {
        val previews = mutableListOf<BulkReassignItemPreview>()
        for (id in ids) {
            // Ids with no item row are skipped, so the preview can hold fewer entries than ids.
            val item = mediaItemDao.getById(id) ?: continue
            val metadata = mediaMetadataV2Dao.getById(id)
            val files = mediaFileDao.getFilesByItemId(id)
            val mappings = mutableListOf<BulkReassignFileMapping>()
            val unmatched = mutableListOf<MediaFile>()
            for (file in files) {
                // A null result sends the file to unmatched; otherwise first is the season and
                // second the episode.
                val ep = resolveEpisodeForFile(file)
                if (ep != null) {
                    mappings.add(BulkReassignFileMapping(file, ep.first, ep.second))
                } else {
                    unmatched.add(file)
                }
            }
            // A blank metadata title counts as missing; with no files either, item 42 shows as
            // "Item 42".
            val title = metadata?.title?.ifBlank { null }
                ?: files.firstOrNull()?.filename
                ?: "Item ${item.id}"
            previews.add(
                BulkReassignItemPreview(
                    itemId = id,
                    itemTitle = title,
                    mappings = mappings,
                    unmatchedFiles = unmatched
                )
            )
        }
        _reassignPreview.value = previews
    }
