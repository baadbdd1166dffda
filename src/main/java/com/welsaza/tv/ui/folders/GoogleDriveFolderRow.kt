package com.welsaza.tv.ui.folders

/**
 * Строка в списке папок Google Диска; вид строки задаёт [kind].
 * [encodedKey] по умолчанию равен [id].
 */
data class GoogleDriveFolderRow(
    val id: String,
    val name: String,
    val isSelected: Boolean = false,
    val hasSelectedDescendant: Boolean = false,
    val kind: Kind = Kind.FOLDER,
    val encodedKey: String = id
) {
    /**
     * Kind defaults to FOLDER, so other rows must pass it explicitly.
     */
    enum class Kind {
        FOLDER,
        SECTION,
        SHARED_DRIVE,
        META_BUCKET
    }
}
