/*
 * Enumerates the audio codecs, with OTHER alongside the named ones.
 */
package com.welsaza.tv.data.db.entities

enum class AudioCodec { OTHER, MP3, AAC, OPUS, AC3, EAC3, DTS, DTSHD, TRUEHD }
