/*
 * A network from a show's details; the name may be null.
 */
package com.welsaza.tv.data.model

data class TmdbNetwork(
    val id: Int,
    val name: String?
)
