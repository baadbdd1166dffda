package com.welsaza.tv.ui.settings.bulk

import com.welsaza.tv.data.db.entities.MediaUserState

/** Set MediaUserState.isHidden = true for each id. Inserts a new state if the user has none yet. */
internal suspend fun BulkFixViewModel.bulkHideStates(ids: List<Long>, userId: String) {
    for (itemId in ids) {
        val existing = mediaUserStateDao.getByUserAndItem(userId, itemId)
            ?: MediaUserState(userId, itemId)
        // copy keeps the existing state's other fields and changes only isHidden.
        mediaUserStateDao.insert(existing.copy(isHidden = true))
    }
}
