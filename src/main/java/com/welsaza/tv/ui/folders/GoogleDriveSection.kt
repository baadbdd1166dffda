package com.welsaza.tv.ui.folders

/**
 * Разделы Google Диска для просмотра.
 */
enum class GoogleDriveSection {
    /**
     * Declaration order sets ordinal and entries order; reordering changes both.
     */
    MY_DRIVE,
    SHARED_WITH_ME,
    SHARED_DRIVES
}
