/*
 * Sorts the device into a LOW, MEDIUM or HIGH tier by total RAM, then maps that tier to playback
 * buffer durations, a buffer byte target and a disk cache size. The caller gets a Tier from
 * getTier first and passes it to the other functions, which hold no state. It also reports whether
 * the default display lists alternative refresh rates.
 */
package com.welsaza.tv.util

import android.app.ActivityManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.StatFs
import android.view.Display

object DeviceCapability {

    enum class Tier { LOW, MEDIUM, HIGH }

    fun getTier(context: Context): Tier {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // totalMem is in bytes, so this gives whole MiB: a device reporting 3 GiB gives 3072,
        // which falls in MEDIUM.
        val totalMb = mi.totalMem / (1024 * 1024)
        return when {
            totalMb < 2048 -> Tier.LOW
            totalMb < 4096 -> Tier.MEDIUM
            else -> Tier.HIGH
        }
    }

    fun minBufferMs(tier: Tier): Int = when (tier) {
        Tier.LOW -> 10_000
        Tier.MEDIUM -> 15_000
        Tier.HIGH -> 20_000
    }

    fun maxBufferMs(tier: Tier): Int = when (tier) {
        Tier.LOW -> 20_000
        Tier.MEDIUM -> 30_000
        Tier.HIGH -> 50_000
    }

    fun targetBufferBytes(tier: Tier): Int = when (tier) {
        // The largest value, 300 MiB, is still well inside Int range.
        Tier.LOW -> 50 * 1024 * 1024
        Tier.MEDIUM -> 150 * 1024 * 1024
        Tier.HIGH -> 300 * 1024 * 1024
    }

    fun backBufferMs(tier: Tier): Int = when (tier) {
        Tier.LOW -> 10_000
        Tier.MEDIUM -> 15_000
        Tier.HIGH -> 20_000
    }

    /** Whether the default display offers alternative refresh rates to switch to. */
    fun supportsQuickMediaSwitching(context: Context): Boolean {
        // Display.Mode.alternativeRefreshRates exists only from API 31, so older releases report
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // getDisplay can return null; that case counts as unsupported.
        val display = dm.getDisplay(Display.DEFAULT_DISPLAY) ?: return false
        return display.mode.alternativeRefreshRates.isNotEmpty()
    }

    fun diskCacheBytes(context: Context, tier: Tier): Long {
        val stat = StatFs(context.cacheDir.path)
        val availableBytes = stat.blockSizeLong * stat.availableBlocksLong
        val maxForTier = when (tier) {
            Tier.LOW -> 64L * 1024 * 1024
            Tier.MEDIUM -> 128L * 1024 * 1024
            Tier.HIGH -> 256L * 1024 * 1024
        }
        // The result is the smaller of the tier cap and 10% of free cache space, but never below
        // 32 MiB. For MEDIUM with 500 MiB free: 10% is 50 MiB, under the 128 MiB cap, so 50 MiB.
        // With 200 MiB free, 10% is 20 MiB, which is raised to 32 MiB.
        val tenPercent = (availableBytes * 0.1).toLong()
        return minOf(maxForTier, tenPercent).coerceAtLeast(32L * 1024 * 1024)
    }
}
