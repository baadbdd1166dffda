/*
 * Three layout choices, list, grid or carousel, with no behavior attached.
 */
package com.welsaza.tv.data

enum class LayoutViewType {
    LIST, GRID, CAROUSEL
}
