package com.welsaza.tv.ui.settings

// Key selector used when none is given; a null key falls back to the item position.
internal object DefaultItemKey : (Any?) -> Any? {
  /**
   * Ignores the item and returns null for every item.
   */
  override fun invoke(item: Any?): Any? = null
}
