/*
 * Renders a "Hide" text button; clicking clears the shared confirmation flag, then asks the view
 * model to hide the show.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmHideShowButton(
	private val viewModel: SeasonsViewModel,
	private val showHideConfirmation: MutableState<Boolean>,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		TextButton(
			onClick = {
				showHideConfirmation.value = false
				viewModel.hideShow()
			},
			content = { Text(text = "Hide") },
		)
	}
}
