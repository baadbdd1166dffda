package com.welsaza.tv.ui.components

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest

/**
 * Transforms this [LoadState] flow so that [LoadState.Loading] resolves to [LoadState.Empty]
 * after [timeoutMs] if no further emission arrives.
 */
fun <T> Flow<LoadState<T>>.timeoutLoadingToEmpty(timeoutMs: Long = 15_000L): Flow<LoadState<T>> =
    transformLatest { state ->
        emit(state)
        if (state is LoadState.Loading) {
            // transformLatest cancels this delay when upstream emits again, so Empty follows only
            // a Loading left unanswered for timeoutMs.
            delay(timeoutMs)
            emit(LoadState.Empty)
        }
    }
