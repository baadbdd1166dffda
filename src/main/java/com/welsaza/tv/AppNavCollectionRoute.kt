/*
 * Renders the collection screen as a navigation destination: the navigation host invokes this
 * object with a scope, back stack entry, composer and int, and it hands only the composer and a
 * details callback to CollectionScreen.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.collection.CollectionScreen
import kotlin.jvm.functions.Function4

class AppNavCollectionRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        val navController = this.navController
        // An item id of 42 becomes the route "details/42". The scope, back stack entry and int
        // argument are not read here.
        CollectionScreen(
            modifier = null,
            onNavigateToDetails = { id -> navController.navigate("details/$id") },
            onBack = {},
            composer = composer,
            changed = 384,
            changed1 = 1
        )
    }
}
