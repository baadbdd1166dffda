package com.welsaza.tv.data

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import jcifs.smb.NtlmPasswordAuthenticator

/**
 * A simple DataSource.Factory for creating `SmbDataSource` instances.
 * The provider lambda should return an `NtlmPasswordAuthenticator` for the given SMB Uri.
 */
@UnstableApi
class SmbDataSourceFactory(
    private val provider: ((Uri) -> NtlmPasswordAuthenticator?)? = null
) : DataSource.Factory {
    /**
     * Each call builds a new source with its own handle and buffer. Only the provider is shared.
     */
    override fun createDataSource(): DataSource {
        return SmbDataSource(provider)
    }
}
