/*
 * Enumerates content mixes: movies only, shows only, mixed, unknown.
 */
package com.welsaza.tv.data.db.entities

enum class ContentHint { MOVIES_ONLY, SHOWS_ONLY, MIXED, UNKNOWN }
