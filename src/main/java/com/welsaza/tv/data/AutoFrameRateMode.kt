package com.welsaza.tv.data

/**
 * A two-state setting: AUTO depends on device and content, OFF ignores both.
 */
enum class AutoFrameRateMode {
    AUTO,  // Auto enable/disable based on device and content
    OFF    // Always disabled
}
