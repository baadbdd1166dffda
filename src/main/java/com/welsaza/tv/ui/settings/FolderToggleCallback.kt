/*
 * Binds one folder to the toggle callback so that a row can fire it with no arguments.
 */
package com.welsaza.tv.ui.settings

internal class FolderToggleCallback(
    private val onToggle: (SmbFolder) -> Unit,
    private val folder: SmbFolder
) : Function0<Unit> {
  override operator fun invoke() {
    onToggle(folder)
  }
}
