/*
 * Three seek directions, with NONE meaning neither forward nor backward.
 */
package com.welsaza.tv.ui.player

enum class SeekDirection {
    FORWARD,
    BACKWARD,
    NONE,
}
