package com.welsaza.tv.ui.details

/**
 * File-private, so only code in this file sees this tag.
 */
private const val TAG = "DetailsViewModel"
