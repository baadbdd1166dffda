/*
 * Calls onSuccess once for each Unit emitted into it.
 */
package com.welsaza.tv.ui.details

import kotlinx.coroutines.flow.FlowCollector

private class SuccessCollector(private val onSuccess: () -> Unit) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = onSuccess()
}
