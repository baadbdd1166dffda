/*
 * Accepts any non-null destination; a null destination yields false.
 */
package com.welsaza.tv

import androidx.navigation.NavDestination

internal class AppNavDestinationFilter {
    suspend operator fun invoke(destination: NavDestination?): Boolean = destination != null
}
