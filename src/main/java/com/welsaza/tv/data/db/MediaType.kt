/*
 * Five media kinds whose constant names, and so name strings, are lowercase.
 */
package com.welsaza.tv.data.db

enum class MediaType {
    movie, episode, show, trailer, unknown
}
