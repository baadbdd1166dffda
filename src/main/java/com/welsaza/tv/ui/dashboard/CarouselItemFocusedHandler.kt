/*
 * Exposes the view model's carousel-focus callback as a (Long) -> Unit function.
 */
package com.welsaza.tv.ui.dashboard

fun carouselItemFocusedHandler(
    dashboardViewModel: DashboardViewModel
): (Long) -> Unit =
    dashboardViewModel::onCarouselItemFocused
