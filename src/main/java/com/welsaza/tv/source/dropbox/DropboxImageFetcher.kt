/*
 * Lets Coil load images that live in Dropbox. The Factory accepts only String data that starts
 * with a slash and ends in a known image extension, and builds a fetcher for that path. The
 * fetcher asks DropboxRepo for a temporary download link, downloads it with the shared
 * OkHttpClient on the IO dispatcher, and hands the response body stream to Coil as a network
 * image. A missing link, an unsuccessful response or a thrown exception all yield null.
 */
package com.welsaza.tv.source.dropbox

import android.content.Context
import android.util.Log
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "DropboxImageFetcher"

class DropboxImageFetcher(
    private val path: String,
    private val dropboxRepo: DropboxRepo,
    private val okHttpClient: OkHttpClient,
    private val context: Context
) : Fetcher {

    /**
     * The temporary link is resolved again on every fetch, because the repo call returns a fresh
     * link each time.
     */
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "Resolving Dropbox artwork path: $path")
            val tempLink = dropboxRepo.getTemporaryLink(path)
            
            if (tempLink == null) {
                Log.w(TAG, "Could not resolve Dropbox link for path: $path")
                return@withContext null
            }

            val request = Request.Builder().url(tempLink).build()
            val response = okHttpClient.newCall(request).execute()

            // On failure the response is closed here. On success it stays open, because its body
            // stream is handed to Coil.
            if (!response.isSuccessful || response.body == null) {
                Log.e(TAG, "Failed to download Dropbox image from temp link. Code: ${response.code}")
                response.close()
                return@withContext null
            }

            // The non-null assertion cannot fail, because a null body returned above.
            SourceResult(
                source = ImageSource(response.body!!.source(), context),
                mimeType = response.header("Content-Type"),
                dataSource = DataSource.NETWORK
            )
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error fetching Dropbox image: ${e.message}", e)
            null
        }
    }

    @Singleton
    class Factory @Inject constructor(
        private val dropboxRepo: DropboxRepo,
        private val okHttpClient: OkHttpClient
    ) : Fetcher.Factory<Any> {
        override fun create(data: Any, options: Options, imageLoader: ImageLoader): Fetcher? {
            // Non-String data is declined, so other factories can handle it.
            if (data !is String) return null
            // For example, "/Movies/Film/poster.JPG" is accepted. "Movies/poster.jpg" has no
            // leading slash and is declined, and "/Movies/trailer.mkv" is declined by its
            // extension.
            if (!data.startsWith("/") || !isImageFile(data)) return null
            
            return DropboxImageFetcher(data, dropboxRepo, okHttpClient, options.context)
        }

        private fun isImageFile(path: String): Boolean {
            // A path with no dot gives an empty extension, which is not in the set.
            val extension = path.substringAfterLast(".", "").lowercase()
            return extension in setOf("jpg", "jpeg", "png", "webp", "svg")
        }
    }
}
