package com.welsaza.tv.util

import com.welsaza.tv.BuildConfig
import java.security.MessageDigest

/**
 * Runtime deobfuscator for API keys embedded in BuildConfig.
 *
 * `BuildConfig.OS_KEY` holds the key XOR-ed with the SHA-256 digest of the
 * application id. This is obfuscation only: anyone with the APK can recover it.
 *
 * Caching:
 *   - Decoded once on first access.
 */
object ApiKeyProvider {

    /** Decode the XOR-obfuscated OpenSubtitles API key at runtime.
     *  Returns an empty string if BuildConfig.OS_KEY is empty. */
    val openSubtitlesKey: String by lazy {
        val seed = MessageDigest.getInstance("SHA-256")
            .digest("com.welsaza.tv".toByteArray())
        BuildConfig.OS_KEY.mapIndexed { i, c ->
            ((c and 0xff) xor (seed[i % seed.size].toInt() and 0xff)).toChar()
        }.joinToString("")
    }
}
