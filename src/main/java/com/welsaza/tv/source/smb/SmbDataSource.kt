package com.welsaza.tv.source.smb

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import jcifs.CIFSContext
import jcifs.context.SingletonContext
import jcifs.smb.NtlmPasswordAuthenticator
import jcifs.smb.SmbFile
import jcifs.smb.SmbRandomAccessFile
import java.io.IOException

/**
 * Media3 DataSource that reads `smb://` URIs using JCIFS-ng.
 *
 * Uses a read-ahead buffer to reduce the number of small SMB round-trips.
 */
class SmbDataSource(
    private val credentialsProvider: ((Uri) -> NtlmPasswordAuthenticator?)? = null
) : BaseDataSource(/* isNetwork = */ true) {

    /**
     * When the reuse flag is true, close() leaves the handle open, and open() reuses it if the URL
     * and username match.
     */
    private companion object {
        private const val TAG = "SmbDataSource"

        // If true, keep the SmbRandomAccessFile open across open() calls.
        private const val REUSE_HANDLE_ACROSS_OPENS = false
    }

    private var uri: Uri? = null
    private var smbFile: SmbFile? = null
    private var raf: SmbRandomAccessFile? = null
    private var filePointer = 0L
    private var bytesRemaining = 0L
    private var opened = false
    private var cachedFileLength: Long = -1L // -1 means length unknown

    // Url + authenticator identity to decide whether an existing handle can be reused.
    private var currentSmbUrl: String? = null
    private var currentAuthKey: String? = null

    // Simple read-ahead buffer to reduce SMB round-trips.
    private val readBufferSize = 256 * 1024 // 256 KiB
    private val readAheadBuffer = ByteArray(readBufferSize)
    /**
     * -1 marks an empty buffer. Valid bytes cover file positions bufferStartPos until
     * bufferStartPos + bufferLimit.
     */
    private var bufferStartPos = -1L
    private var bufferLimit = 0

    override fun open(dataSpec: DataSpec): Long {
        val u = dataSpec.uri
        val host = u.host ?: ""
        uri = u
        transferInitializing(dataSpec)
        try {
            // 1) Work out authenticator (prefer credentialsProvider)
            val providedAuth = credentialsProvider?.invoke(u)
            val userInfo = u.encodedUserInfo?.takeIf { it.isNotBlank() }
            val parsed = userInfo?.let { decodeUserInfo(it) } // returns Pair(domainOrUser, password)

            // Precedence: a provider result with a non-blank username, then URI userinfo, then an
            // anonymous context.
            val authenticator: NtlmPasswordAuthenticator? = when {
                // trust provider if it returns a non-empty username
                providedAuth != null && !providedAuth.username.isNullOrBlank() -> providedAuth

                // else build from parsed userinfo (supports DOMAIN\\user or DOMAIN;user)
                parsed != null -> {
                    val userAndDomain = parsed.first
                    val pass = parsed.second
                    val (domainOrNull, rawUser) = splitDomainAndUser(userAndDomain)
                    if (rawUser.isNotBlank()) {
                        // Userinfo with no ':' yields a null password, which is sent as an empty
                        // string.
                        NtlmPasswordAuthenticator(domainOrNull, rawUser, pass ?: "")
                    } else null
                }

                else -> null
            }

            val context: CIFSContext = if (authenticator != null) {
                SingletonContext.getInstance().withCredentials(authenticator)
            } else {
                SingletonContext.getInstance()
            }

            // Canonical SMB URL without userinfo, keeping any query parameters
            val smbUrl = stripCredentialsFromSmbUri(u)

            // Decide whether to reuse existing SmbRandomAccessFile
            val wantAuthKey = authenticator?.username ?: "anon"
            // The reuse check compares only the URL and username (or "anon").
            if (!REUSE_HANDLE_ACROSS_OPENS || raf == null || smbUrl != currentSmbUrl || wantAuthKey != currentAuthKey) {
                // Close previous handle (if any)
                closeQuietly(keepCurrentFields = false)

                currentSmbUrl = smbUrl
                currentAuthKey = wantAuthKey
                // The cached length belonged to the previous file.
                cachedFileLength = -1L

                val start = System.currentTimeMillis()
                smbFile = SmbFile(smbUrl, context)
                raf = SmbRandomAccessFile(smbFile, "r")
                val elapsed = System.currentTimeMillis() - start
                Log.d(TAG, "SMB handle created in ${elapsed}ms url=$smbUrl")
            }

            // cache file length if not already known
            if (cachedFileLength == -1L) {
                cachedFileLength = try {
                    // A failed length lookup leaves the length unknown instead of failing open().
                    smbFile!!.length()
                } catch (_: Throwable) {
                    -1L
                }
            }

            // If length is known and seek beyond EOF, fail early
            if (cachedFileLength != -1L && dataSpec.position > cachedFileLength) {
                throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            }

            // Now handle seeking inside the existing RAF
            val seekStart = System.currentTimeMillis()
            // On a reused handle, filePointer survives close(), so continuing at the same position
            // skips the seek.
            if (dataSpec.position != filePointer) {
                raf?.seek(dataSpec.position)
                filePointer = dataSpec.position
            }

            // reset buffered state
            bufferStartPos = -1L
            bufferLimit = 0

            val seekElapsed = System.currentTimeMillis() - seekStart
            if (dataSpec.position > 0) {
                Log.d(TAG, "Seeked to position ${dataSpec.position} in ${seekElapsed}ms")
            }

            // Example: no requested length, file length 10_000, position 4_000, giving 6_000 bytes
            // remaining.
            bytesRemaining = when {
                dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
                cachedFileLength != -1L -> cachedFileLength - dataSpec.position
                else -> C.LENGTH_UNSET.toLong()
            }

            opened = true
            transferStarted(dataSpec)
            return bytesRemaining
        } catch (t: Throwable) {
            Log.e(TAG, "open failed for host=$host: ${t.message}")
            // release the handle and reset state
            closeQuietly(keepCurrentFields = false)
            // The handle is closed before the error is rethrown as an IOException.
            if (t is IOException) throw t
            throw IOException("Failed to open SMB file: ${t.message}", t)
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
        val toRead = if (bytesRemaining == C.LENGTH_UNSET.toLong()) length else minOf(bytesRemaining, length.toLong()).toInt()

        // If buffer covers requested filePointer (and bufferStartPos >= 0) serve from buffer
        val bufferHasData = bufferStartPos >= 0 && filePointer >= bufferStartPos
        val bytesAvailableInBuffer = when {
            bufferHasData -> {
                val posInBuffer = (filePointer - bufferStartPos).toInt()
                if (posInBuffer >= 0 && posInBuffer < bufferLimit) bufferLimit - posInBuffer else 0
            }
            else -> 0
        }

        if (bytesAvailableInBuffer > 0) {
            val posInBuffer = (filePointer - bufferStartPos).toInt()
            // A buffer hit returns only buffered bytes; it never combines them with a network
            // read.
            val toCopy = minOf(toRead, bytesAvailableInBuffer)
            System.arraycopy(readAheadBuffer, posInBuffer, buffer, offset, toCopy)
            filePointer += toCopy
            if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= toCopy.toLong()
            bytesTransferred(toCopy)
            return toCopy
        }

        // Buffer miss: fill readAheadBuffer starting at current filePointer
        val t0 = System.currentTimeMillis()
        try {
            // try to seek to filePointer before filling buffer
            raf?.seek(filePointer)
            bufferStartPos = filePointer
            val readCount = raf?.read(readAheadBuffer, 0, readBufferSize) ?: -1
            // A read of -1 or 0 leaves the buffer empty, which ends input below.
            bufferLimit = if (readCount > 0) readCount else 0
        } catch (t: Throwable) {
            if (t is IOException) throw t
            throw IOException("Error reading SMB file: ${t.message}", t)
        }
        val dt = System.currentTimeMillis() - t0

        if (bufferLimit <= 0) return C.RESULT_END_OF_INPUT

        // Log only slow fills
        if (dt > 250) Log.d(TAG, "SMB read-ahead filled ${bufferLimit} bytes in ${dt}ms at pos=$bufferStartPos")

        val posInBuffer = 0
        val toCopy = minOf(toRead, bufferLimit - posInBuffer)
        System.arraycopy(readAheadBuffer, posInBuffer, buffer, offset, toCopy)
        filePointer += toCopy
        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= toCopy.toLong()
        bytesTransferred(toCopy)
        return toCopy
    }

    override fun getUri(): Uri? = uri

    /**
     * With reuse enabled, only the buffer and transfer state are reset here.
     */
    override fun close() {
        uri = null
        closeQuietly(keepCurrentFields = true)
    }

    // Clean up underlying resources; optionally keep the handle, currentSmbUrl + authKey so we could
    // reuse the handle in a future open() call.
    private fun closeQuietly(keepCurrentFields: Boolean) {
        // close RAF unless we plan to reuse it
        val shouldClosePhysical = !keepCurrentFields || !REUSE_HANDLE_ACROSS_OPENS
        if (shouldClosePhysical) {
            try {
                raf?.close()
                raf = null
                // The file holds the share's tree handle, which closing the raf leaves open.
                smbFile?.close()
                smbFile = null
                // When closing physically, clear cached identity and file length as well
                currentSmbUrl = null
                currentAuthKey = null
                cachedFileLength = -1L
            } catch (_: Throwable) {
            }
        }

        bufferStartPos = -1L
        bufferLimit = 0
        // filePointer is kept on a logical close, matching the still-open handle's position.
        if (!keepCurrentFields) filePointer = 0L
        // transferEnded is called only once for each transferStarted.
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    // --- Helper parsing functions ---

    // Decode URI userInfo and return Pair(userAndDomainMaybe, password) where password is nullable when ":" absent.
    private fun decodeUserInfo(raw: String): Pair<String, String?> {
        // Splits at the first ':', so the password may contain ':'. Example: "WORK;bob:pa:ss"
        // gives ("WORK;bob", "pa:ss").
        val decoded = try { Uri.decode(raw) } catch (_: Throwable) { raw }
        val idx = decoded.indexOf(':')
        return if (idx >= 0) {
            val userAndDomain = decoded.substring(0, idx)
            val pass = decoded.substring(idx + 1)
            userAndDomain to pass
        } else {
            decoded to null
        }
    }

    /**
     * ';' is checked before '\\'. A separator at index 0 means no domain. Example: "WORK\\bob"
     * gives ("WORK", "bob").
     */
    private fun splitDomainAndUser(userAndDomain: String): Pair<String?, String> {
        val sem = userAndDomain.indexOf(';')
        if (sem > 0) return userAndDomain.substring(0, sem) to userAndDomain.substring(sem + 1)
        val backslash = userAndDomain.indexOf('\\')
        if (backslash > 0) return userAndDomain.substring(0, backslash) to userAndDomain.substring(backslash + 1)
        return null to userAndDomain
    }

    /**
     * Keeps scheme (default smb), host, port, path and query, but removes userinfo.
     */
    private fun stripCredentialsFromSmbUri(u: Uri): String {
        val scheme = u.scheme ?: "smb"
        val host = u.host ?: ""
        val port = if (u.port != -1) ":${u.port}" else ""
        val path = u.path ?: u.encodedPath?.let { Uri.decode(it) } ?: ""
        val query = u.query?.takeIf { it.isNotBlank() }?.let { "?$it" } ?: ""
        return "$scheme://$host$port$path$query"
    }
}
