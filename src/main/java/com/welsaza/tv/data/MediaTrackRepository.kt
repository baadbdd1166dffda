/*
 * Declares only a private log tag string.
 */
package com.welsaza.tv.data

private const val TAG = "MediaTrackRepository"
