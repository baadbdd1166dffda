/*
 * Holds one unrestricted link's ten fields as an immutable value, with equality comparing every
 * field.
 */
package com.welsaza.tv.network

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
    val streamable: Int,
)
