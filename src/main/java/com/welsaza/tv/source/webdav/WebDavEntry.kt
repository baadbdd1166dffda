package com.welsaza.tv.source.webdav

/** A single entry of a WebDAV collection listing. */
data class WebDavEntry(
    val href: String,
    val name: String,
    val isDirectory: Boolean,
    val contentLength: Long,
    val lastModified: Long
)
