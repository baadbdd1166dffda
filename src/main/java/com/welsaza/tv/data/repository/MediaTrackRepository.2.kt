package com.welsaza.tv.data.repository

import androidx.media3.common.C
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.NalUnitUtil
import androidx.media3.extractor.HevcConfig
import com.welsaza.tv.data.db.entities.AudioCodec
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.VideoHdrType
import java.util.Locale

private const val TAG = "MediaTrackRepositoryV2"

fun classifySubtitleFormat(mime: String?, codecs: String?, containerMime: String?): SubtitleFormat {
    // Sources are tried in the order mime, codecs, container. A match in mime is returned even if
    // codecs would match a different format. Within a source, srt and vtt are tested before the
    // loose ass/ssa substrings.
    for (src in listOfNotNull(mime, codecs, containerMime)) {
        when {
            src.contains("pgs", true) || src.contains("hdmv", true)   -> return SubtitleFormat.PGS
            src.contains("vobsub", true) || src.contains("dvd-sub", true) || src.contains("dvd_subtitle", true) -> return SubtitleFormat.VOBSUB
            src.contains("x-subrip", true) || src.contains("subrip", true) || src.contains("srt", true) || src.contains("s_text/utf8", true) || src.contains("s_text/ascii", true) -> return SubtitleFormat.SRT
            src.contains("vtt", true) || src.equals("wvtt", true)     -> return SubtitleFormat.VTT
            src.contains("ass", true) || src.contains("ssa", true)    -> return SubtitleFormat.ASS
        }
    }
    return SubtitleFormat.OTHER
}

fun classifyHdrType(
    mime: String?,
    initializationData: List<ByteArray>,
    colorTransfer: Int?,
    colorSpace: Int? = null
): VideoHdrType {
    // Thứ tự quan trọng: DV container mime bao trùm mọi HDR khác.
    if (mime != null && (mime.contains("dvhe", ignoreCase = true) || mime.contains("dvh1", ignoreCase = true) || mime.contains("dolby-vision", ignoreCase = true))) {
        return VideoHdrType.DOLBY_VISION
    }
    // The box type bytes are matched anywhere in any entry, and no box structure is parsed.
    if (hasDolbyVisionConfigBox(initializationData)) return VideoHdrType.DOLBY_VISION
    // Only the 6-byte signature is searched here, without the NAL header bytes that the streaming
    // scanner also requires.
    if (hasHdr10PlusSei(initializationData)) return VideoHdrType.HDR10_PLUS
    // HLG also maps to HDR10, since there is no separate HLG result. Stream metadata is checked
    // before any SPS is read.
    if (colorTransfer == C.COLOR_TRANSFER_ST2084 || colorTransfer == C.COLOR_TRANSFER_HLG) return VideoHdrType.HDR10

    // Khi color metadata không có: với hevc/h265 đọc colour info từ SPS / hvcC trong
    // initialization data; hevc/h265 và av01/av1 với colorSpace BT2020 cũng coi là HDR10.
    val isHevcOrH265 = mime != null && (mime.contains("hevc", ignoreCase = true) || mime.contains("h265", ignoreCase = true))
    val isAv1 = mime != null && (mime.contains("av01", ignoreCase = true) || mime.contains("av1", ignoreCase = true))
    if (isHevcOrH265) {
        val (spsTransfer, spsSpace) = extractHdrSignalsFromHevcInit(initializationData)
        if (spsTransfer == C.COLOR_TRANSFER_ST2084 || spsTransfer == C.COLOR_TRANSFER_HLG) return VideoHdrType.HDR10
        // BT.2020 colour space alone counts as HDR10, even when the transfer is SDR or absent.
        if (spsSpace == C.COLOR_SPACE_BT2020) return VideoHdrType.HDR10
    }
    // AV1 relies only on the passed colorSpace, because its initialization data is never parsed.
    if ((isHevcOrH265 || isAv1) && colorSpace == C.COLOR_SPACE_BT2020) {
        return VideoHdrType.HDR10
    }
    return VideoHdrType.SDR
}

/**
 * Extract `(colorTransfer, colorSpace)` từ HEVC initialization data qua 2 layer fallback:
 *
 * Layer A — `NalUnitUtil.parseH265SpsNalUnit` parse SPS directly. Cần SPS NAL bytes
 *   nên tự scan NAL boundary (Annex-B `00 00 00 01` hoặc `00 00 01`) và check SPS NAL
 *   header (`(b0 >> 1) & 0x3F == 33`).
 *
 * Layer B — `HevcConfig.parse` fallback cho HEVCDecoderConfigurationRecord (hvcC).
 *
 * Trả (null, null) khi cả 2 layer fail hoặc không có colour info.
 */
fun extractHdrSignalsFromHevcInit(initializationData: List<ByteArray>): Pair<Int?, Int?> {
    // Layer A: parse SPS qua Annex-B NAL boundaries.
    for (init in initializationData) {
        // Entries without an Annex-B SPS are left to the hvcC pass.
        val spsRange = findHevcSpsNalInAnnexB(init) ?: continue
        try {
            val sps = NalUnitUtil.parseH265SpsNalUnit(init, spsRange.first, spsRange.second, null)
            // -1 = không có giá trị → map sang null.
            val sps2xfer = sps.colorTransfer.takeIf { it != -1 }
            val sps2space = sps.colorSpace.takeIf { it != -1 }
            // The first entry that gives either value wins, and the other half of the pair may
            // still be null.
            if (sps2xfer != null || sps2space != null) {
                return sps2xfer to sps2space
            }
        } catch (e: Exception) {
            // SPS bị malform hoặc truncated → init entry kế tiếp hoặc Layer B.
        }
    }
    // Layer B: HevcConfig fallback (cho hvcC extra-data).
    for (init in initializationData) {
        try {
            // Any entry that fails to parse is skipped by the catch, so Annex-B blobs can share
            // the list.
            val config = HevcConfig.parse(ParsableByteArray(init))
            val cfg2xfer = config.colorTransfer.takeIf { it != -1 }
            val cfg2space = config.colorSpace.takeIf { it != -1 }
            if (cfg2xfer != null || cfg2space != null) {
                return cfg2xfer to cfg2space
            }
        } catch (e: Exception) {
            // hvcC truncated/malformed — tiếp init entry khác.
        }
    }
    return null to null
}

/**
 * Scan Annex-B stream qua các NAL boundaries (`00 00 00 01` 4-byte start code hoặc
 * `00 00 01` 3-byte) và return range `(start, end)` của NAL SPS đầu tiên
 * (`nal_unit_type == 33`, `nuh_layer_id == 0`).
 *
 * Trả null khi không tìm thấy SPS hoặc header NAL bị cắt. `end` là exclusive: start
 * code của NAL kế tiếp, hoặc stream end nếu SPS là NAL cuối.
 */
private fun findHevcSpsNalInAnnexB(blob: ByteArray): Pair<Int, Int>? {
    var spsStart = -1
    var i = 0
    while (i + 2 < blob.size) {
        // The 4-byte code is tested first so that 00 00 00 01 is consumed at i. Otherwise it would
        // be found one byte later as a 3-byte code, and the previous range would keep the extra
        // zero.
        val start4 = i + 3 < blob.size && blob[i].toInt() == 0 && blob[i + 1].toInt() == 0 &&
            blob[i + 2].toInt() == 0 && blob[i + 3].toInt() == 1
        val start3 = !start4 && blob[i].toInt() == 0 && blob[i + 1].toInt() == 0 && blob[i + 2].toInt() == 1
        if (!start4 && !start3) {
            i++
            continue
        }
        val nalStart = i + if (start4) 4 else 3
        // NAL kế tiếp đóng SPS đã tìm thấy — endEx = i.
        if (spsStart >= 0) {
            // The range runs from the NAL header through the payload and excludes the next start
            // code.
            return spsStart to i
        }
        // Before any SPS is found, a truncated NAL header ends the search with null.
        if (nalStart + 2 > blob.size) return null
        // Header 2 byte: forbidden_zero_bit(1) | nal_unit_type(6) | nuh_layer_id(6) | nuh_temporal_id_plus1(3).
        val b0 = blob[nalStart].toInt()
        val b1 = blob[nalStart + 1].toInt()
        val nalUnitType = (b0 ushr 1) and 0x3F
        val nuhLayerId = ((b0 and 0x01) shl 5) or ((b1 ushr 3) and 0x1F)
        // Only the base-layer SPS is taken, and higher layers are skipped.
        if (nalUnitType == 33 && nuhLayerId == 0) {
            spsStart = nalStart
        }
        // Scanning resumes at the NAL header, so the next start code is found byte by byte.
        i = nalStart
    }
    // SPS là NAL cuối.
    if (spsStart >= 0) {
        return spsStart to blob.size
    }
    return null
}

// Dolby Vision config box types "dvcC" / "dvvC".
private val DV_CONFIG_BOX_DVCC = byteArrayOf(0x64, 0x76, 0x63, 0x43)
private val DV_CONFIG_BOX_DVVC = byteArrayOf(0x64, 0x76, 0x76, 0x43)

private val HDR10_PLUS_SEI_SIGNATURE = byteArrayOf(
    0xB5.toByte(),
    0x00.toByte(), 0x3C.toByte(),
    0x00.toByte(), 0x01.toByte(), 0x04.toByte()
)

/**
 * 10 byte window: header NAL `4E 01`, `04`, một byte wildcard tại
 * [HDR10_PLUS_WILDCARD_OFFSET], rồi [HDR10_PLUS_SEI_SIGNATURE].
 */
private val HDR10_PLUS_PATTERN_FIXED = byteArrayOf(
    0x4E.toByte(), 0x01.toByte(), 0x04.toByte(), 0x00.toByte(),
    0xB5.toByte(), 0x00.toByte(), 0x3C.toByte(),
    0x00.toByte(), 0x01.toByte(), 0x04.toByte()
)

/**
 * Must equal the size of HDR10_PLUS_PATTERN_FIXED. Callers' tail buffers need at least this minus
 * one bytes.
 */
const val HDR10_PLUS_PATTERN_LEN = 10
private const val HDR10_PLUS_WILDCARD_OFFSET = 3

/**
 * Streaming HDR10+ SEI signature scanner cho 1 chunk (carry cross-chunk qua `tail`).
 *
 * Khi `tailLen + chunkLen < 10`, chunk được nối vào `tail`; ngược lại `tail` ghi
 * in-place với trailing `min(9, total)` byte cho lần gọi sau.
 * Returns `(matchFound, newTailLen)`. Match scan 10-byte [HDR10_PLUS_PATTERN_FIXED]
 * với byte tại [HDR10_PLUS_WILDCARD_OFFSET] là wildcard.
 */
fun scanHdr10PlusInChunk(
    chunk: ByteArray,
    chunkLen: Int,
    tail: ByteArray,
    tailLen: Int
): Pair<Boolean, Int> {
    // Keeping the last 9 bytes is enough. A match that straddles chunks has at most 9 bytes before
    // the boundary, and 9 carried bytes alone never fill a window, so no match is reported twice.
    // Example: tailLen 9 and chunkLen 100 give total 109, windows 0..99, and a new tail of bytes
    // 100..108.
    val total = tailLen + chunkLen
    // With too little data for one window, the chunk is appended to tail and its new length is
    // returned, so tail must hold at least 9 bytes. Example: tailLen 3 and chunkLen 4 return
    // (false, 7).
    if (total < HDR10_PLUS_PATTERN_LEN) {
        if (tailLen > 0) System.arraycopy(tail, 0, tail, 0, tailLen)
        if (chunkLen > 0) System.arraycopy(chunk, 0, tail, tailLen, chunkLen)
        return false to total
    }
    val combined = ByteArray(total)
    if (tailLen > 0) System.arraycopy(tail, 0, combined, 0, tailLen)
    System.arraycopy(chunk, 0, combined, tailLen, chunkLen)

    var match = false
    val maxIdx = total - HDR10_PLUS_PATTERN_LEN
    var i = 0
    while (i <= maxIdx) {
        var allEq = true
        for (k in 0 until HDR10_PLUS_PATTERN_LEN) {
            // The byte at offset 3 is never compared, so any value matches there.
            if (k == HDR10_PLUS_WILDCARD_OFFSET) continue
            if (combined[i + k] != HDR10_PLUS_PATTERN_FIXED[k]) {
                allEq = false
                break
            }
        }
        if (allEq) {
            match = true
            break
        }
        i++
    }
    // Tail is rewritten even after a match, so the caller can keep scanning with it.
    val newTailLen = minOf(HDR10_PLUS_PATTERN_LEN - 1, total)
    System.arraycopy(combined, total - newTailLen, tail, 0, newTailLen)
    return match to newTailLen
}

private fun hasDolbyVisionConfigBox(initializationData: List<ByteArray>): Boolean {
    for (init in initializationData) {
        if (indexOfBytes(init, DV_CONFIG_BOX_DVCC) >= 0) return true
        if (indexOfBytes(init, DV_CONFIG_BOX_DVVC) >= 0) return true
    }
    return false
}

private fun hasHdr10PlusSei(initializationData: List<ByteArray>): Boolean {
    for (init in initializationData) {
        if (indexOfBytes(init, HDR10_PLUS_SEI_SIGNATURE) >= 0) return true
    }
    return false
}

/**
 * Classify audio codec từ mime + label / channel info.
 *
 * Với mime DTS thường: nếu label chứa "dts-hd" / "dts hd" / "master audio" hoặc
 * channelCount > 6 → DTSHD, ngược lại DTS.
 *
 * Pass [label] (Format.label) hoặc [channelCount] để classifier sub-format chính xác.
 */
fun classifyAudioCodec(mime: String?, label: String? = null, channelCount: Int = -1): AudioCodec {
    if (mime == null) return AudioCodec.OTHER
    return when {
        // E-AC-3 is tested before AC-3 because "eac3" contains "ac3".
        mime.contains("eac3", ignoreCase = true) || mime.contains("ec-3", ignoreCase = true) -> AudioCodec.EAC3
        mime.contains("ac3", ignoreCase = true) || mime.contains("ac-3", ignoreCase = true) -> AudioCodec.AC3
        // HD and UHD markers come before plain "dts", which they all contain.
        mime.contains("dts.hd", ignoreCase = true) ||
        mime.contains("dts-hd", ignoreCase = true) ||
        mime.contains("dtshd", ignoreCase = true) ||
        mime.contains("dts.uhd", ignoreCase = true) ||
        mime.contains("dts-uhd", ignoreCase = true) -> AudioCodec.DTSHD
        mime.contains("dts", ignoreCase = true) -> {
            val labelLower = label?.lowercase(Locale.ROOT)
            val isHd = labelLower?.contains("dts-hd") == true ||
                labelLower?.contains("dts hd") == true ||
                labelLower?.contains("master audio") == true
            // Example: 8 channels give DTSHD and 6 give DTS. The default -1 never counts as HD,
            // which leaves only the label.
            if (isHd || channelCount > 6) AudioCodec.DTSHD else AudioCodec.DTS
        }
        mime.contains("true-hd", ignoreCase = true) || mime.contains("truehd", ignoreCase = true) -> AudioCodec.TRUEHD
        mime.contains("opus", ignoreCase = true) -> AudioCodec.OPUS
        mime.contains("aac", ignoreCase = true) || mime.contains("mp4a", ignoreCase = true) -> AudioCodec.AAC
        mime.contains("mpeg", ignoreCase = true) || mime.contains("mp3", ignoreCase = true) -> AudioCodec.MP3
        else -> AudioCodec.OTHER
    }
}

fun classifyIsAtmos(mime: String?, codecs: String?, label: String? = null): Boolean {
    if (mime == null) return false
    val mimeLower = mime.lowercase(Locale.ROOT)
    // JOC in the mime or codecs marks Atmos only for E-AC-3.
    if (mimeLower.contains("eac3") || mimeLower.contains("ec-3")) {
        if (mimeLower.contains("joc")) return true
        if (codecs?.contains("joc", true) == true) return true
    }
    if ((mimeLower.contains("true-hd") || mimeLower.contains("truehd"))) {
        val codecsLower = codecs?.lowercase(Locale.ROOT)
        if (codecsLower != null && (codecsLower.contains("atmos") || codecsLower.contains("mlp_atmos") || codecsLower.contains("ec+3"))) {
            return true
        }
    }
    // The label fallback applies only to E-AC-3 and TrueHD mimes.
    if ((mimeLower.contains("eac3") || mimeLower.contains("ec-3") || mimeLower.contains("true-hd") || mimeLower.contains("truehd")) &&
        label?.contains("atmos", ignoreCase = true) == true
    ) {
        return true
    }
    return false
}

fun classifyIsDtsX(mime: String?, codecs: String?, label: String? = null): Boolean {
    if (mime == null) return false
    // UHD mimes always count as DTS:X, whatever the codecs say.
    if (mime.contains("dts.uhd", ignoreCase = true) || mime.contains("dts-uhd", ignoreCase = true)) return true
    if ((mime.contains("dts.hd", ignoreCase = true) || mime.contains("dts-hd", ignoreCase = true) || mime.contains("dtshd", ignoreCase = true))) {
        val codecsLower = codecs?.lowercase(Locale.ROOT)
        if (codecsLower != null && (codecsLower.contains("dtsx") || codecsLower.contains("dts:x") || codecsLower.contains("dts-x"))) {
            return true
        }
    }
    // The label check covers any mime containing "vnd.dts", plain DTS included.
    if (mime.contains("vnd.dts", ignoreCase = true) && label != null) {
        val labelLower = label.lowercase(Locale.ROOT)
        if (labelLower.contains("dts:x") || labelLower.contains("dts-x") || labelLower.contains("dtsx")) return true
    }
    return false
}

private fun indexOfBytes(haystack: ByteArray, needle: ByteArray): Int {
    // An empty needle returns -1, not 0, so it never reports a match.
    if (needle.isEmpty() || haystack.size < needle.size) return -1
    val end = haystack.size - needle.size
    outer@ for (i in 0..end) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
