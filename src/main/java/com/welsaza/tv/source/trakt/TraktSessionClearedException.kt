package com.welsaza.tv.source.trakt

/**
 * Private to this file, so only code in this file can throw it.
 */
private class TraktSessionClearedException(message: String) : Exception(message)
