package com.welsaza.tv.util

/**
 * Formats a runtime in minutes for display: "45m", "1h48", "2h05".
 */
fun formatRuntime(minutes: Int?): String {
    if (minutes == null || minutes <= 0) return ""
    val h = minutes / 60
    val m = minutes % 60
    // Minutes are zero-padded only when there is an hour part: 125 gives "2h05", 45 gives "45m".
    return if (h > 0) "${h}h${"%02d".format(m)}" else "${m}m"
}

/**
 * Formats the remaining playback time as "Xm left" / "XhMM left" with
 * minute-level resolution. Returns null when nothing remains.
 *
 * Uses [Math.ceil] so 6:30 reports as 7m left.
 */
fun formatRemainingTime(remainingMs: Long): String? {
    if (remainingMs <= 0L) return null
    // Any partial minute rounds up: 390,000 ms is 6.5 minutes, giving "7m left", and 1 ms gives
    // "1m left".
    val totalMinutes = Math.ceil(remainingMs / 60000.0).toInt()
    if (totalMinutes <= 0) return null
    val h = totalMinutes / 60
    val m = totalMinutes % 60
    return if (h >= 1) "${h}h${"%02d".format(m)} left" else "${totalMinutes}m left"
}
