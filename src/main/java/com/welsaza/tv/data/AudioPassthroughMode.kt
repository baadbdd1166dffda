package com.welsaza.tv.data

/**
 * A two-state setting: AUTO depends on the device, FORCE_DECODE always decodes to PCM.
 */
enum class AudioPassthroughMode {
    AUTO,          // Check device and enable as supported
    FORCE_DECODE   // Force decoding to PCM
}
