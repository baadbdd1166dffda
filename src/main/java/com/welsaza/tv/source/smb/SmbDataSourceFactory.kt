/*
 * Media3 factory that gives each caller a new SmbDataSource with the same optional credentials
 * callback, so no read state is shared between instances.
 */
package com.welsaza.tv.source.smb

import android.net.Uri
import androidx.media3.datasource.DataSource
import jcifs.smb.NtlmPasswordAuthenticator

class SmbDataSourceFactory(private val provider: ((Uri) -> NtlmPasswordAuthenticator?)? = null) : DataSource.Factory {
    override fun createDataSource(): DataSource {
        return SmbDataSource(provider)
    }
}
