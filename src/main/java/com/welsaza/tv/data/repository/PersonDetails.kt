/*
 * Bundles one person's profile facts, each of which may be null, with their filmography rows.
 */
package com.welsaza.tv.data.repository

data class PersonDetails(
    val personId: Int,
    val name: String,
    val profilePath: String?,
    val birthday: String?,
    val deathday: String?,
    val knownForDepartment: String?,
    val placeOfBirth: String?,
    val filmography: List<PersonFilmographyItem>
)
