/*
 * Renders a "Cancel" text button whose click only sets the shared confirmation flag to false and
 * calls no view model.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * As a composable function type, an instance can go wherever a composable lambda is expected.
 */
internal class DismissConfirmationButton(
	private val showHideConfirmation: MutableState<Boolean>,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		TextButton(
			onClick = {
				showHideConfirmation.value = false
			},
			content = { Text(text = "Cancel") },
		)
	}
}
