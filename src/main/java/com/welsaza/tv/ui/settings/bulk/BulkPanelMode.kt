/*
 * Closed set of bulk panel states: hidden, options list, or reassign view.
 */
package com.welsaza.tv.ui.settings.bulk

sealed class BulkPanelMode {
    data object Hidden : BulkPanelMode()
    data object Options : BulkPanelMode()
    data object Reassign : BulkPanelMode()
}
