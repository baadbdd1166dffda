package com.welsaza.tv.ui.details

/**
 * Private at file level, so other files can declare their own TAG without clashing.
 */
private const val TAG = "BulkReclassifyVM"
