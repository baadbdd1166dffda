/*
 * Collects the three 16dp view-mode icons (list, grid and genres) as composable lambdas, each held
 * in a single shared instance.
 */
package com.welsaza.tv.ui.components

import androidx.compose.runtime.Composable

internal object ComposableSingletons_ViewModePillKt {
  val lambda1: @Composable () -> Unit = ComposableSingletons_ViewModePillKt_1

  val lambda2: @Composable () -> Unit = ComposableSingletons_ViewModePillKt_2

  val lambda3: @Composable () -> Unit = ComposableSingletons_ViewModePillKt_3
}
