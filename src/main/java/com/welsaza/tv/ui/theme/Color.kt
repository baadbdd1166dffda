package com.welsaza.tv.ui.theme

import androidx.compose.ui.graphics.Color

// The app's accent and panel colours (Tailwind's orange and slate scales).
val Orange800 = Color(0xFF9A3412)
val Slate700 = Color(0xFF334155)
val Slate800 = Color(0xFF1E293B)
val Slate900 = Color(0xFF0F172A)
val Slate950 = Color(0xFF020617)
