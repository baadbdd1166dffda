/*
 * Sets up app-wide services when the process starts. It installs Conscrypt as the first security
 * provider and registers the lifecycle observer on the process lifecycle. It cancels one
 * WorkManager job and schedules another. It builds the global Coil image loader over an OkHttp
 * client carrying the WebDAV, Google Drive and API host interceptors, then seeds Dropbox settings
 * into shared preferences. Hilt fills the lateinit fields during super.onCreate(), and every step
 * after it uses them.
 */
package com.welsaza.tv

import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.WorkManager
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.welsaza.tv.data.sync.cancelTraktPeriodicHistorySync
import com.welsaza.tv.data.sync.scheduleHomeChannelsRefresh
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.source.dropbox.DropboxImageFetcher
import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor
import com.welsaza.tv.source.smb.SmbImageFetcher
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavSslManager
import dagger.hilt.android.HiltAndroidApp
import java.security.Security
import javax.inject.Inject
import okhttp3.OkHttpClient
import org.conscrypt.Conscrypt

@HiltAndroidApp
class WelsazaApp : Hilt_WelsazaApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var appLifecycleObserver: AppLifecycleObserver
    @Inject lateinit var smbImageFetcherFactory: SmbImageFetcher.Factory
    @Inject lateinit var dropboxImageFetcherFactory: DropboxImageFetcher.Factory
    @Inject lateinit var webDavAuthInterceptor: WebDavAuthInterceptor
    @Inject lateinit var googleDriveAuthInterceptor: GoogleDriveAuthInterceptor
    @Inject lateinit var webDavSslManager: WebDavSslManager

    /**
     * The getter builds a fresh configuration on each access; the Hilt worker factory lets workers
     * receive injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // Must run first: Hilt performs field injection here, and reading any lateinit field
        // earlier throws UninitializedPropertyAccessException.
        super.onCreate()
        // Position 1 puts Conscrypt ahead of all other providers for any crypto or TLS lookup that
        // names no provider.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        // Register app-wide lifecycle observer for foreground-return refresh triggers
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        // Ensure the periodic history sync worker is unregistered.
        cancelTraktPeriodicHistorySync(WorkManager.getInstance(this))
        // Keeps the home-screen channel current between launches.
        scheduleHomeChannelsRefresh(WorkManager.getInstance(this))

        // The SSL manager gets the builder with both auth interceptors and returns a builder.
        // ApiHostInterceptor is added after them, so it runs third, and this single client serves
        // every Coil network request.
        val webDavHttpClient = webDavSslManager.applyTo(
            OkHttpClient.Builder()
                .addInterceptor(webDavAuthInterceptor)
                .addInterceptor(googleDriveAuthInterceptor)
        ).addInterceptor(ApiHostInterceptor()).build()

        val imageLoader = ImageLoader.Builder(this)
            .okHttpClient(webDavHttpClient)
            .components {
                // Coil asks its registered fetcher factories for data they can handle before
                // falling back to its built-in fetchers.
                add(smbImageFetcherFactory)
                add(dropboxImageFetcherFactory)
            }
            .memoryCache {
                // Caps decoded images in memory at a quarter of the memory available to the app.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(300L * 1024 * 1024) // 300 MB
                    .build()
            }
            .crossfade(true)
            .respectCacheHeaders(true)
            .build()
        // Every Coil call that uses the default loader now goes through this client and these
        // caches.
        Coil.setImageLoader(imageLoader)

        // Initialize Dropbox secrets into SharedPreferences
        initializeDropboxSecrets()
    }

    /**
     * Each key is written only when absent, so values already stored survive later launches;
     * apply() writes in the background.
     */
    private fun initializeDropboxSecrets() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        if (!prefs.contains("dbx_app_key")) {
            val appKey = getString(R.string.dropbox_app_key_secret)
            prefs.edit().putString("dbx_app_key", appKey).apply()
        }
        if (!prefs.contains("dbx_redirect_scheme")) {
            val scheme = getString(R.string.dropbox_redirect_scheme_secret)
            prefs.edit().putString("dbx_redirect_scheme", scheme).apply()
        }
    }

    companion object {
        /**
         * Other code that reads the Dropbox values must open this same preferences file name.
         */
        const val PREFS_NAME = "com.welsaza.tv_app_preferences"
    }
}
