/*
 * Plain Exception subclass that only forwards its message and optional cause.
 */
package com.welsaza.tv.auth

class DropboxAuthException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
