package com.welsaza.tv.util

import com.welsaza.tv.data.db.MediaType

/** Decides which subtitle files in a folder belong to a video file. */
object SubtitleSidecarMatcher {
    private val SUBTITLE_EXTENSIONS = setOf("srt", "ass", "ssa", "vtt", "sub", "idx", "sup", "smi")

    fun isSubtitleFile(name: String): Boolean =
        !isSystemJunkFile(name) && name.substringAfterLast('.', "").lowercase() in SUBTITLE_EXTENSIONS

    /**
     * A subtitle matches when its name starts with the video's name without extension
     * ("Movie.mkv" and "Movie.en.srt"); for an episode also when it names the same season and
     * episode ("Show.S01E02.mkv" and "S01E02.English.srt").
     */
    fun isSidecarMatch(parsed: ParsedMedia, videoName: String, subName: String): Boolean {
        if (!isSubtitleFile(subName)) return false
        val videoStem = videoName.substringAfterLast('/').substringBeforeLast('.').lowercase()
        if (subName.substringAfterLast('/').lowercase().startsWith(videoStem)) return true
        if (parsed.mediaType != MediaType.episode || parsed.episode == null) return false
        val sub = FilenameParser.parse(subName)
        return sub.season == parsed.season && sub.episode == parsed.episode
    }
}
