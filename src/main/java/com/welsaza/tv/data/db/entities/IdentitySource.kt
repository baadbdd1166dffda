/*
 * Enumerates identity sources: automatic, set by the user, or NFO.
 */
package com.welsaza.tv.data.db.entities

enum class IdentitySource { AUTO, USER, NFO }
