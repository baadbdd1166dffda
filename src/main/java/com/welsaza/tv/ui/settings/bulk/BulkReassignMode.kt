/*
 * Closed set of reassign steps: showing the picker, confirming, then applying.
 */
package com.welsaza.tv.ui.settings.bulk

sealed class BulkReassignMode {
    data object ShowPicker : BulkReassignMode()
    data object Confirm : BulkReassignMode()
    data object Applying : BulkReassignMode()
}
