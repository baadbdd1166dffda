package com.welsaza.tv.data.repository

/**
 * This is private to the file, so it does not clash with the other TAG in this package.
 */
private const val TAG = "MovieRecommendationRepo"
