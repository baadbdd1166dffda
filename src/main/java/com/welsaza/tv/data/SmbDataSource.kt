/*
 * Streams a file from an SMB share into a Media3 player as a DataSource. open() picks credentials
 * from the provider or from the URI's userinfo, builds a URL without credentials, opens or reuses
 * a jcifs random-access handle, seeks to the requested position and works out how many bytes
 * remain. read() serves bytes from a 256 KB read-ahead buffer and refills it from the handle at
 * filePointer when the buffer holds nothing at that position. open, read and closeQuietly keep
 * filePointer, bytesRemaining and the buffer fields in step. open must come before read, and close
 * releases the handle and ends the transfer.
 */
package com.welsaza.tv.data

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import jcifs.context.SingletonContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbFile
import jcifs.smb.SmbRandomAccessFile
import java.io.IOException

@UnstableApi
class SmbDataSource(
    private val credentialsProvider: ((Uri) -> NtlmPasswordAuthenticator?)? = null
) : BaseDataSource(true) {
    private var uri: Uri? = null
    private var smbFile: SmbFile? = null
    private var raf: SmbRandomAccessFile? = null
    private var opened = false
    /**
     * A value of -1 means the length is unknown, so read never clamps and stops only when the
     * handle reports no data.
     */
    private var bytesRemaining: Long = 0
    /**
     * This is the logical offset of the next byte handed to the player. It can differ from the
     * handle's own position, which sits at the end of the last buffer fill.
     */
    private var filePointer: Long = 0

    // cache the built smb url and auth key for reuse across reopens
    private var currentSmbUrl: String? = null
    private var currentAuthKey: String? = null
    
    // Internal buffering to reduce SMB round-trips
    private val readBufferSize = 256 * 1024 // 256 KB
    private val readAheadBuffer = ByteArray(readBufferSize)
    /**
     * A value of -1 marks the buffer as empty.
     */
    private var bufferStartPos: Long = -1
    private var bufferLimit: Int = 0
    private var bufferIndex: Int = 0

    override fun open(dataSpec: DataSpec): Long {
        val uri = dataSpec.uri
        val host = uri.host.orEmpty()
        this.uri = uri
        transferInitializing(dataSpec)

        try {
            // Prefer explicit credentials from provider, but fall back to any inline userinfo in the URI.
            var auth: NtlmPasswordAuthenticator? = credentialsProvider?.invoke(uri)
            val inlineUserInfo = uri.encodedUserInfo?.takeIf { it.isNotBlank() }
            val decoded = inlineUserInfo?.decodeUserInfo()

            // Provider credentials count only when they carry a non-blank username. Otherwise the
            // userinfo is parsed. For example, "CORP%3Balice:pw" decodes to domain CORP, user
            // alice and password pw.
            if (auth == null || auth.username.isNullOrBlank()) {
                auth = if (decoded != null) {
                    val (userPart, pass) = decoded
                    val (domain, user) = userPart.splitDomainAndUser()
                    if (user.isNotBlank()) NtlmPasswordAuthenticator(domain, user, pass.orEmpty()) else null
                } else null
            }

            Log.d("SmbDataSource", "open: host=$host scheme=${uri.scheme} hasProvider=${credentialsProvider != null} usingAuth=${auth != null}")

            // withCredentials gives a context bound to these credentials. Without auth, the shared
            // default context is used.
            val ctx = if (auth != null) SingletonContext.getInstance().withCredentials(auth) else SingletonContext.getInstance()

            // Build a base SMB URL (strip credentials from the URI userinfo so the auth context is authoritative)
            val smbUrl = stripCredentialsFromSmbUri(uri)

            // Build a lightweight auth key so we can decide when to close an existing SMB handle.
            val authKey = auth?.username ?: "anon"

            // Reuse needs a live handle, and close() clears it. Reuse can therefore only happen
            // when open is called again without a close in between.
            val reuse = raf != null && smbUrl == currentSmbUrl && authKey == currentAuthKey

            if (!reuse) {
                // Close any existing handle and cache the new parameters
                closeQuietly(keepHandle = false)
                currentSmbUrl = smbUrl
                currentAuthKey = authKey
            }

            // Log exact URL being opened to help debug authority/userinfo problems (no credentials included)
            val rawPath = uri.path
            val rawEncodedPath = uri.encodedPath
            val decodedEncodedPath = uri.encodedPath?.let { Uri.decode(it) }
            Log.d("SmbDataSource", "opening smbUrl=$smbUrl (path='$rawPath', encodedPath='$rawEncodedPath', decodedEncodedPath='$decodedEncodedPath')")

            // Create SmbFile with authenticated context or reuse cached handle
            if (!reuse) {
                val startConn = System.currentTimeMillis()
                smbFile = SmbFile(smbUrl, ctx)
                raf = SmbRandomAccessFile(smbFile, "r")
                val connTime = System.currentTimeMillis() - startConn
                Log.d("SmbDataSource", "SMB handle created in ${connTime}ms url=$smbUrl")
            } else {
                Log.d("SmbDataSource", "Reusing SMB handle for url=$smbUrl")
            }

            // Determine total length
            val fileLen = try { smbFile!!.length() } catch (_: Throwable) { -1L }

            // A position equal to the file length is allowed. It yields bytesRemaining 0, and read
            // then reports end of input right away.
            if (fileLen != -1L && dataSpec.position > fileLen) {
                throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }

            val seekStart = System.currentTimeMillis()
            // The seek is skipped when the position already matches. This is safe because the next
            // read realigns the handle at filePointer before filling the buffer.
            if (dataSpec.position != filePointer) {
                raf?.seek(dataSpec.position)
                filePointer = dataSpec.position
            }
            // Invalidate the read-ahead buffer
            bufferStartPos = -1
            bufferLimit = 0
            bufferIndex = 0
            val seekTime = System.currentTimeMillis() - seekStart

            if (dataSpec.position > 0) {
                Log.d("SmbDataSource", "Seeked to position ${dataSpec.position} in ${seekTime}ms")
            }

            // For example, with no requested length, a file of 1000 bytes and position 400,
            // bytesRemaining is 600. If the size is unknown it stays -1.
            bytesRemaining = if (dataSpec.length != -1L) dataSpec.length else (if (fileLen == -1L) -1L else fileLen - dataSpec.position)

            // Log state after preparing reader so developers can see the exact parameters
            Log.d("SmbDataSource", "open ok. pos=${dataSpec.position} len=${dataSpec.length} bytesRemaining=$bytesRemaining fileLen=$fileLen")

            opened = true
            transferStarted(dataSpec)

            return bytesRemaining
        } catch (e: Throwable) {
            Log.e("SmbDataSource", "open failed for host=$host: ${e.message}")
            // Close quietly and wrap the failure
            closeQuietly(keepHandle = false)
            // Non-IO failures are wrapped so that callers only ever see IOException.
            throw if (e is IOException) e else IOException("Failed to open SMB file: ${e.message}", e)
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT

        var readLen = length
        if (bytesRemaining != -1L) {
            // For example, with bytesRemaining 100 and a request for 4096, at most 100 bytes are
            // returned.
            readLen = minOf(bytesRemaining, length.toLong()).toInt()
        }

        // Try serving from buffer
        val currentAvailable = if (bufferStartPos >= 0 && filePointer >= bufferStartPos) {
            val relPos = (filePointer - bufferStartPos).toInt()
            if (relPos >= 0 && relPos < bufferLimit) bufferLimit - relPos else 0
        } else 0

        if (currentAvailable > 0) {
            val relPos = (filePointer - bufferStartPos).toInt()
            val toCopy = minOf(readLen, currentAvailable)
            System.arraycopy(readAheadBuffer, relPos, buffer, offset, toCopy)
            
            filePointer += toCopy
            if (bytesRemaining != -1L) bytesRemaining -= toCopy
            bytesTransferred(toCopy)
            return toCopy
        }

        // Fill buffer from SMB
        val fillStart = System.currentTimeMillis()
        try {
            // The handle's position sits at the end of the previous fill, so it is moved back to
            // filePointer before the buffer is refilled.
            raf?.seek(filePointer)
            bufferStartPos = filePointer
            bufferIndex = 0
            // The fill always asks for a full 256 KB, regardless of readLen or bytesRemaining. A
            // missing handle yields -1.
            val n = raf?.read(readAheadBuffer, 0, readBufferSize) ?: -1
            bufferLimit = n
        } catch (e: Throwable) {
            throw if (e is IOException) e else IOException("Error reading SMB file: ${e.message}", e)
        }
        val fillTime = System.currentTimeMillis() - fillStart
        
        // A fill of zero or -1 bytes ends the stream.
        if (bufferLimit <= 0) return C.RESULT_END_OF_INPUT
        
        if (fillTime > 250) {
            Log.d("SmbDataSource", "SMB read-ahead filled ${bufferLimit} bytes in ${fillTime}ms at pos=${bufferStartPos}")
        }

        // The copy is clamped both to the clamped request size and to what the fill actually
        // returned.
        val toCopy = minOf(readLen, bufferLimit)
        System.arraycopy(readAheadBuffer, 0, buffer, offset, toCopy)
        
        filePointer += toCopy
        if (bytesRemaining != -1L) bytesRemaining -= toCopy
        bytesTransferred(toCopy)
        return toCopy
    }

    /**
     * Returns null after close.
     */
    override fun getUri() = uri

    override fun close() {
        uri = null
        // The handle is released, as nothing else closes it once the player is done with this source.
        closeQuietly(keepHandle = false)
    }

    /**
     * Even with keepHandle true, the read-ahead buffer is still invalidated.
     */
    private fun closeQuietly(keepHandle: Boolean) {
        try {
            if (!keepHandle) {
                raf?.close()
                raf = null
                // The file holds the share's tree handle, which closing the raf leaves open.
                smbFile?.close()
                smbFile = null
                currentSmbUrl = null
                currentAuthKey = null
            }
        } catch (_: Throwable) {
        } finally {
            bufferStartPos = -1
            bufferLimit = 0
            bufferIndex = 0
            if (!keepHandle) {
                // When not keeping handle, ensure internal pointer reset
                filePointer = 0
            }
            // The opened flag ensures transferEnded is reported once for each transferStarted,
            // even when close follows a failed open.
            if (opened) {
                opened = false
                transferEnded()
            }
        }
    }

    /**
     * The whole string is decoded before splitting, so an encoded ':' inside the password is kept
     * as part of the password.
     */
    private fun String.decodeUserInfo(): Pair<String, String?> {
        // Split on first ':' to allow passwords containing ':'
        val decoded = try { Uri.decode(this) } catch (_: Throwable) { this }
        val idx = decoded.indexOf(':')
        return if (idx >= 0) {
            decoded.substring(0, idx) to decoded.substring(idx + 1)
        } else {
            decoded to null
        }
    }

    /**
     * The semicolon form is checked first. A separator at index 0 is not treated as a domain
     * split, so ";bob" gives no domain and the user ";bob".
     */
    private fun String.splitDomainAndUser(): Pair<String?, String> {
        // Accept forms: DOMAIN\user or DOMAIN;user or user
        val semicolon = this.indexOf(';')
        if (semicolon > 0) {
            return this.substring(0, semicolon) to this.substring(semicolon + 1)
        }
        val slash = this.indexOf('\\')
        if (slash > 0) {
            return this.substring(0, slash) to this.substring(slash + 1)
        }
        return null to this
    }

    private fun stripCredentialsFromSmbUri(u: Uri): String {
        val scheme = u.scheme ?: "smb"
        val host = u.host.orEmpty()
        val port = if (u.port != -1) ":${u.port}" else ""
        val path = u.path ?: u.encodedPath?.let { Uri.decode(it) } ?: ""
        val query = u.query?.takeIf { it.isNotBlank() }?.let { "?$it" } ?: ""
        return "$scheme://$host$port$path$query"
    }

    companion object {
        private const val TAG = "SmbDataSource"
        private const val REUSE_HANDLE_ACROSS_OPENS = true
    }
}
