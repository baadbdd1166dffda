/*
 * One shared drive from a listing; id and name are non-null.
 */
package com.welsaza.tv.network

data class GoogleSharedDrive(
    val id: String,
    val name: String
)
