/*
 * Models a load as Loading, Empty, or Loaded with items; out T lets the Nothing-typed objects fit
 * any LoadState.
 */
package com.welsaza.tv.ui.components

sealed interface LoadState<out T> {
    object Loading : LoadState<Nothing>
    object Empty : LoadState<Nothing>
    data class Loaded<T>(val items: T) : LoadState<T>
}
