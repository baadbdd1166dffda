/*
 * Sets the JVM class name for this file and holds a private TAG string.
 */
@file:JvmName("ConnectRealdebridViewModelKt")

package com.welsaza.tv.ui.settings

private const val TAG = "ConnectRealdebridVM"
