package com.welsaza.tv.source.trakt

/**
 * Internal, so TraktRepository can record it when it clears the session.
 */
internal class TraktSessionClearedException(message: String) : Exception(message)
