package com.welsaza.tv.source.webdav

private const val TAG = "WebDavRepo"
private const val PROPFIND_CONCURRENCY = 4
/**
 * 1_048_576 is 1024 × 1024 bytes.
 */
private const val MIN_MEDIA_SIZE_BYTES = 1_048_576L // 1 MB

/**
 * Entries are lowercase and include the leading dot.
 */
private val MEDIA_EXTENSIONS = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv")
private val IMAGE_EXTENSIONS = listOf(".jpg", ".jpeg", ".png", ".webp", ".svg")

// PROPFIND body requesting resourcetype, getcontentlength, getlastmodified and displayname.
private val PROPFIND_BODY = """<?xml version="1.0" encoding="utf-8"?>
<D:propfind xmlns:D="DAV:">
  <D:prop>
    <D:resourcetype/>
    <D:getcontentlength/>
    <D:getlastmodified/>
    <D:displayname/>
  </D:prop>
</D:propfind>""".trimIndent()
