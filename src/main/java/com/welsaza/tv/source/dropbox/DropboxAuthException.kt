/*
 * Exception subclass that carries a message and an optional underlying cause, which defaults to
 * none.
 */
package com.welsaza.tv.source.dropbox

class DropboxAuthException(message: String, cause: Throwable? = null) : Exception(message, cause)
