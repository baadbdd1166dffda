/*
 * Enumerates connection health states: healthy, failed, auth error, unknown.
 */
package com.welsaza.tv.data.db.entities

enum class ConnectionStatus { HEALTHY, FAILED, AUTH_ERROR, UNKNOWN }
