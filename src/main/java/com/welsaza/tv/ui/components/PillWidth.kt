/*
 * Declares two pill width modes, HUG and FILL, as enum constants.
 */
package com.welsaza.tv.ui.components

enum class PillWidth { HUG, FILL }
