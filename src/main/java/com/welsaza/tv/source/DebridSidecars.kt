package com.welsaza.tv.source

import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher

/**
 * Matches a debrid video file to its subtitle sidecars from a flat file listing, delegating the
 * match decision to the shared [SubtitleSidecarMatcher] policy.
 *
 * @param subtitles pairs of subtitle file name and its associated path.
 * @return one `"<path>\t<subtitleName>"` string per matched subtitle, in the subtitle list's own order.
 */
fun matchDebridSidecars(
    videoFilename: String,
    subtitles: List<Pair<String, String>>,
): List<String> {
    // An empty listing returns before the video name is parsed.
    if (subtitles.isEmpty()) return emptyList()
    // Parsed once and reused for every subtitle; the matcher also gets the raw filename.
    val video = FilenameParser.parse(videoFilename)
    return subtitles.mapNotNull { (name, path) ->
        if (SubtitleSidecarMatcher.isSidecarMatch(video, videoFilename, name)) {
            "$path\t$name"
        } else {
            null
        }
    }
}
