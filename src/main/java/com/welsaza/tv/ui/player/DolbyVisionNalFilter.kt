/*
 * Detects Dolby Vision Profile 7 from a Format and strips its enhancement NAL units from HEVC
 * samples, which these helpers read as units with 4-byte big-endian length prefixes.
 */
package com.welsaza.tv.ui.player

import androidx.media3.common.Format

private val DV_BOX_DVCC = byteArrayOf(0x64, 0x76, 0x63, 0x43)
private val DV_BOX_DVVC = byteArrayOf(0x64, 0x76, 0x76, 0x43)

/**
 * A parsed profile of 7 gives true; the MIME type decides only when no profile is parsed, so a
 * parsed profile 8 gives false even for a Dolby Vision MIME type.
 */
fun shouldStripDvEnhancement(format: Format): Boolean {
    val mime = format.sampleMimeType ?: return false
    val mimeLooksDv = mime.contains("dolby-vision", ignoreCase = true) ||
        mime.contains("dvhe", ignoreCase = true) ||
        mime.contains("dvh1", ignoreCase = true)

    val dvProfile = parseDolbyVisionProfile(format.initializationData)
    return dvProfile == 7 || (dvProfile == null && mimeLooksDv)
}

fun parseDolbyVisionProfile(initializationData: List<ByteArray>): Int? {
    // The profile sits in the upper seven bits of the byte six past the
    // dvcC/dvvC FourCC. Check all initialization data blobs against both.
    for (blob in initializationData) {
        val idx = indexOfDvConfigBox(blob)
        if (idx >= 0 && idx + 6 < blob.size) {
            // A byte of 0x0E gives 14 shr 1 = 7; the mask drops the sign-extension bits from
            // toInt().
            return (blob[idx + 6].toInt() shr 1) and 0x7F
        }
    }
    return null
}

/**
 * dvvC is searched only when no dvcC occurs anywhere in the blob; -1 means neither was found.
 */
private fun indexOfDvConfigBox(blob: ByteArray): Int {
    val dvcc = indexOfBytes(blob, DV_BOX_DVCC)
    if (dvcc >= 0) return dvcc
    return indexOfBytes(blob, DV_BOX_DVVC)
}

private fun indexOfBytes(haystack: ByteArray, needle: ByteArray): Int {
    if (needle.isEmpty() || haystack.size < needle.size) return -1
    for (i in 0..haystack.size - needle.size) {
        var match = true
        for (j in needle.indices) {
            if (haystack[i + j] != needle[j]) { match = false; break }
        }
        if (match) return i
    }
    return -1
}

/**
 * True at the first type 62 unit; a zero or negative length, or a unit overrunning the range,
 * stops the walk with false.
 */
fun containsDvProfile7NalUnit(buffer: ByteArray, offset: Int, size: Int): Boolean {
    var i = offset
    val end = offset + size
    while (i < end) {
        if (i + 4 > end) return false
        val nalLen = ((buffer[i].toInt() and 0xFF) shl 24) or
            ((buffer[i + 1].toInt() and 0xFF) shl 16) or
            ((buffer[i + 2].toInt() and 0xFF) shl 8) or
            (buffer[i + 3].toInt() and 0xFF)

        if (nalLen <= 0 || i + 4 + nalLen > end) return false

        // The type is bits 1 to 6 of the first header byte, so a header byte of 0x7C gives 62.
        val nalType = (buffer[i + 4].toInt() shr 1) and 0x3F
        if (nalType == 62) return true

        i += 4 + nalLen
    }
    return false
}

/**
 * Returns the compacted length after dropping types 62 and 63: units of 10, 6 and 20 bytes, the
 * middle one dropped, give 30, with the last unit moved 6 bytes left.
 */
fun filterHevcNalUnitsInPlace(buffer: ByteArray, offset: Int, size: Int): Int {
    var read = offset
    var write = offset
    val end = offset + size

    while (read < end) {
        // An unreadable remainder is kept verbatim after the kept units.
        if (read + 4 > end) {
            val tail = end - read
            if (write != read) System.arraycopy(buffer, read, buffer, write, tail)
            return write - offset + tail
        }

        val nalLen = ((buffer[read].toInt() and 0xFF) shl 24) or
            ((buffer[read + 1].toInt() and 0xFF) shl 16) or
            ((buffer[read + 2].toInt() and 0xFF) shl 8) or
            (buffer[read + 3].toInt() and 0xFF)

        if (nalLen <= 0 || read + 4 + nalLen > end) {
            val tail = end - read
            if (write != read) System.arraycopy(buffer, read, buffer, write, tail)
            return write - offset + tail
        }

        val totalLen = 4 + nalLen
        val nalType = (buffer[read + 4].toInt() shr 1) and 0x3F

        when (nalType) {
            62, 63 -> read += totalLen
            else -> {
                if (write != read) System.arraycopy(buffer, read, buffer, write, totalLen)
                read += totalLen
                write += totalLen
            }
        }
    }

    return write - offset
}
