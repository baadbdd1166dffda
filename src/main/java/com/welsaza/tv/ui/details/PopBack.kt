/*
 * Pops the navigation back stack once, returning to the previous destination.
 */
package com.welsaza.tv.ui.details

import androidx.navigation.NavController

suspend fun popBack(navController: NavController, unit: Unit) {
    navController.popBackStack()
}
