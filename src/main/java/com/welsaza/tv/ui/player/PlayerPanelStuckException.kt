package com.welsaza.tv.ui.player

/**
 * Recorded as a non-fatal when a panel is still open after a BACK trigger.
 */
class PlayerPanelStuckException(message: String) : Exception(message)
