/*
 * Declares Retrofit suspend calls to the Google Drive v3 REST API. Each call has an absolute URL,
 * so the Retrofit base URL is not used for them. The file, drive and change listings are paged:
 * pass a null pageToken first, then each response's nextPageToken until it comes back null. Change
 * tracking takes two steps: changesStartPageToken returns a token, changesList pages from it, and
 * the last page's newStartPageToken is kept for the next poll. The fields defaults decide which
 * properties the data classes receive, and properties that are not requested keep their null
 * defaults.
 */
package com.welsaza.tv.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GoogleDriveApi {

    @GET("https://www.googleapis.com/drive/v3/about")
    suspend fun about(
        @Query("fields") fields: String = "user(displayName,emailAddress)"
    ): GoogleDriveAbout

    /**
     * Retrofit leaves null pageToken, corpora and driveId out of the URL. q is passed through
     * unchanged as the Drive search expression.
     */
    @GET("https://www.googleapis.com/drive/v3/files")
    suspend fun listFiles(
        @Query("q") q: String,
        @Query("pageToken") pageToken: String? = null,
        @Query("pageSize") pageSize: Int = 1000,
        @Query("fields") fields: String = "nextPageToken,incompleteSearch,files(id,name,mimeType,size,modifiedTime,parents,md5Checksum,trashed,driveId)",
        @Query("orderBy") orderBy: String = "name",
        @Query("spaces") spaces: String = "drive",
        @Query("supportsAllDrives") supportsAllDrives: Boolean = true,
        @Query("includeItemsFromAllDrives") includeItemsFromAllDrives: Boolean = true,
        @Query("corpora") corpora: String? = null,
        @Query("driveId") driveId: String? = null
    ): GoogleDriveFileList

    @GET("https://www.googleapis.com/drive/v3/files/{fileId}")
    suspend fun getFile(
        @Path("fileId") fileId: String,
        @Query("fields") fields: String = "id,name,mimeType,parents,md5Checksum,modifiedTime,size,driveId",
        @Query("supportsAllDrives") supportsAllDrives: Boolean = true
    ): GoogleDriveFile

    /**
     * With alt=media, Drive returns the file's bytes rather than its metadata. The caller receives
     * a raw ResponseBody and must close it.
     */
    @GET("https://www.googleapis.com/drive/v3/files/{fileId}")
    suspend fun downloadFile(
        @Path("fileId") fileId: String,
        @Query("alt") alt: String = "media",
        @Query("acknowledgeAbuse") acknowledgeAbuse: Boolean = true,
        @Query("supportsAllDrives") supportsAllDrives: Boolean = true
    ): ResponseBody

    @GET("https://www.googleapis.com/drive/v3/drives")
    suspend fun listDrives(
        @Query("pageToken") pageToken: String? = null,
        @Query("pageSize") pageSize: Int = 100,
        @Query("fields") fields: String = "nextPageToken,drives(id,name)"
    ): GoogleSharedDriveList

    @GET("https://www.googleapis.com/drive/v3/changes/startPageToken")
    suspend fun changesStartPageToken(
        @Query("supportsAllDrives") supportsAllDrives: Boolean = true
    ): GoogleDriveStartPageToken

    /**
     * The default fields do not request file, so GoogleDriveChange.file stays null.
     */
    @GET("https://www.googleapis.com/drive/v3/changes")
    suspend fun changesList(
        @Query("pageToken") pageToken: String?,
        @Query("pageSize") pageSize: Int = 100,
        @Query("includeRemoved") includeRemoved: Boolean = true,
        @Query("includeItemsFromAllDrives") includeItemsFromAllDrives: Boolean = true,
        @Query("supportsAllDrives") supportsAllDrives: Boolean = true,
        @Query("fields") fields: String = "nextPageToken,newStartPageToken,changes(fileId,removed,time)"
    ): GoogleDriveChangeList
}
