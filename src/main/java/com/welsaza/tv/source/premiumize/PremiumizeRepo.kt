package com.welsaza.tv.source.premiumize

private val VIDEO_EXTENSIONS = setOf("mkv", "mp4", "avi", "m4v", "webm", "ts", "mov")

private val ARCHIVE_EXTENSIONS = setOf("rar", "zip", "7z", "tar", "gz", "bz2")

/**
 * Matches a whole dotless extension such as "r00" or "r123", meaning r plus two or three digits.
 */
private val RAR_PART_REGEX = Regex("""^r\d{2,3}$""")
