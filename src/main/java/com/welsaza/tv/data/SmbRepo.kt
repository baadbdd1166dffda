/*
 * Declares only a file-private log tag constant.
 */
package com.welsaza.tv.data

private const val TAG = "SmbRepo"
