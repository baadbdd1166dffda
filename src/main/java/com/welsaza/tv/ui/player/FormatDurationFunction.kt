/*
 * Exposes formatDuration as a (Long) -> String function value.
 */
package com.welsaza.tv.ui.player

internal val formatDurationFunction: (Long) -> String = ::formatDuration
