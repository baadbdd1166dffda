/*
 * Enumerates container formats: MKV, MP4, AVI, or OTHER for the rest.
 */
package com.welsaza.tv.data.db.entities

enum class ContainerFormat { MKV, MP4, AVI, OTHER }
