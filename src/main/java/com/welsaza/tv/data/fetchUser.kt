/*
 * Fetches the account's user record, with the key prefixed by "Bearer".
 */
package com.welsaza.tv.data

suspend fun RealdebridRepo.fetchUser(
    apiKey: String
): RealdebridUser = realdebridApi.getUser("Bearer $apiKey")
