/*
 * Holds a file-private log tag; JvmName sets this file's JVM facade class name.
 */
@file:JvmName("BulkFixViewModelKt")

package com.welsaza.tv.ui.settings.bulk

private const val TAG = "BulkFixVM"
