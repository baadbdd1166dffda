/*
 * Defines a file-private enum with two tab values: actions and files.
 */
package com.welsaza.tv.ui.details

private enum class AdminPanelTab { ACTIONS, FILES }
