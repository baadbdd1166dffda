/*
 * Destructive "Delete" button for the show-deletion confirmation; a click asks the view model to
 * delete the show, then hides the dialog.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welsaza.tv.ui.components.ButtonPrimary

class SeasonsDeleteConfirmButton(private val viewModel: SeasonsViewModel, private val showDeleteConfirmation: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ButtonPrimary(
            onClick = { 
                viewModel.deleteShow()
                showDeleteConfirmation.value = false
            },
            text = "Delete",
            isDestructive = true
        )
    }
}
