/*
 * Serialises the subtitle style to JSON with Gson and stores that string through the user
 * preferences repository, logging any failure instead of throwing it.
 */
package com.welsaza.tv.ui.player

import android.util.Log
import com.welsaza.tv.data.model.SubtitleStyle
import com.google.gson.Gson

internal suspend fun PlayerViewModel.saveSubtitleStyle(style: SubtitleStyle) {
    try {
        val json = Gson().toJson(style)
        userPreferencesRepository.setSubtitleStyle(json)
    } catch (e: Exception) {
        Log.e("PlayerViewModel", "Failed to save subtitle style", e)
    }
}
