/*
 * Data payload of getMagnetFiles, holding one file tree per magnet.
 */
package com.welsaza.tv.network

data class AlldebridMagnetFilesWrapper(
    val magnets: List<AlldebridMagnetFiles>? = null
)
