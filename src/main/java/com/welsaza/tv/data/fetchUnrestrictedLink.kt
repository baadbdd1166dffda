/*
 * Sends one link to the unrestrict call, with the key prefixed by "Bearer".
 */
package com.welsaza.tv.data

suspend fun RealdebridRepo.fetchUnrestrictedLink(apiKey: String, link: String): UnrestrictedLink =
    realdebridApi.unrestrictLink(
        "Bearer $apiKey",
        link
    )
