/*
 * Binds one folder to the navigate-into callback so that it can run with no arguments.
 */
package com.welsaza.tv.ui.settings

internal class FolderNavigateCallback(
    private val onNavigateInto: (SmbFolder) -> Unit,
    private val folder: SmbFolder
) : Function0<Unit> {
  override operator fun invoke() {
    onNavigateInto(folder)
  }
}
