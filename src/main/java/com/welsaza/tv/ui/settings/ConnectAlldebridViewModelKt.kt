/*
 * Holds a private log tag that is visible only within this file.
 */
@file:JvmName("ConnectAlldebridViewModelKt")

package com.welsaza.tv.ui.settings

private const val TAG = "ConnectAlldebridVM"
