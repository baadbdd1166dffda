/*
 * Secondary "Cancel" button for the delete dialog; clicking it only clears the shared confirmation
 * flag, deleting nothing.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welsaza.tv.ui.components.ButtonSecondary

class SeasonsCancelButton(private val showDeleteConfirmation: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ButtonSecondary(
            onClick = { 
                showDeleteConfirmation.value = false
            },
            text = "Cancel"
        )
    }
}
