package com.welsaza.tv.ui.details

/**
 * Private, so the tag is visible only inside this file.
 */
private const val TAG = "MetadataOverrideVM"
