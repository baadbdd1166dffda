package com.welsaza.tv.ui.settings

import jcifs.CIFSContext
import jcifs.context.SingletonContext
import jcifs.smb.NtlmPasswordAuthenticator

/**
 * Loads a [CIFSContext] from the singleton context with [authenticator] applied.
 */
internal class CifsContextLoader(private val authenticator: NtlmPasswordAuthenticator) {
    /**
     * This has no suspension point, so it runs synchronously on the calling coroutine's thread.
     */
    suspend fun load(): CIFSContext =
        SingletonContext.getInstance().withCredentials(authenticator)
}
