/*
 * Returns the show's user state only if no user was requested or it belongs to the requested user;
 * otherwise null.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.models.LogicalMediaItem

internal fun showUserState(
    show: LogicalMediaItem?,
    requestedUserId: String?,
): MediaUserState? = show
    ?.userState
    ?.takeIf { userState -> requestedUserId == null || userState.userId == requestedUserId }
