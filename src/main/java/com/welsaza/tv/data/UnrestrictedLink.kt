/*
 * Holds the details of one unrestricted link: name, MIME type, size, host and download address.
 */
package com.welsaza.tv.data

data class UnrestrictedLink(
    val id: String,
    val filename: String,
    val mimeType: String,
    val filesize: Long,
    val link: String,
    val host: String,
    val chunks: Int,
    val crc: Int,
    val download: String,
    val streamable: Int
)
