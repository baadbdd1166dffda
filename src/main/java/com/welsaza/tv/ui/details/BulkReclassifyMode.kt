package com.welsaza.tv.ui.details

/** The UI mode the panel is currently in. */
sealed class BulkReclassifyMode {
    /**
     * The class is sealed, so a when over all three modes needs no else branch.
     */
    data object ShowPicker : BulkReclassifyMode()
    data object Confirm : BulkReclassifyMode()
    data object Applying : BulkReclassifyMode()
}
