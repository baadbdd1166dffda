/*
 * Declares a fixed set of three pill sizes; the ordinal order is SM, MD, LG.
 */
package com.welsaza.tv.ui.components

enum class PillSize { SM, MD, LG }
