package com.welsaza.tv.ui.folders

/**
 * At 18 characters, the tag stays within the 23-character limit on older Android releases.
 */
private const val TAG = "SelectPremiumizeVM"
private const val SOURCE_ID = "premiumize"
