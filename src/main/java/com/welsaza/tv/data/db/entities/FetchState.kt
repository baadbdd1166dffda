/*
 * Enumerates fetch outcomes: OK, STALE, FAILED, or NEVER fetched.
 */
package com.welsaza.tv.data.db.entities

enum class FetchState { OK, STALE, FAILED, NEVER }
