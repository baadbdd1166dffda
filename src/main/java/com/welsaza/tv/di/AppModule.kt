/*
 * Wires the app's singletons for Hilt: a base OkHttpClient, Retrofit APIs built on it, derived
 * clients that add headers or credentials, the TMDB repository and scan manager, and the DAOs
 * taken from AppDatabase. Each API comes from the private retrofit() helper, and most of them
 * reuse the base client unchanged. Trakt, OpenSubtitles and Google Drive instead get a
 * newBuilder() copy, which shares the base client's connection pool and dispatcher. That copy
 * inserts an interceptor at index 0, so headers or tokens are set before ApiHostInterceptor
 * rewrites the host.
 */
package com.welsaza.tv.di

import android.content.Context
import android.content.SharedPreferences
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.work.WorkManager
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.OkHttp3Requestor
import com.google.gson.Gson
import com.welsaza.tv.BuildConfig
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.dao.PersonDao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao
import com.welsaza.tv.data.db.dao.UserDao
import com.welsaza.tv.data.db.dao.UserSettingsDao
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.sync.MetadataScanManager
import com.welsaza.tv.network.AlldebridApi
import com.welsaza.tv.network.ApiHostInterceptor
import com.welsaza.tv.network.ApiService
import com.welsaza.tv.network.GoogleDriveApi
import com.welsaza.tv.network.GoogleOAuthTokenApi
import com.welsaza.tv.network.IntroDbApi
import com.welsaza.tv.network.OpenSubtitlesApi
import com.welsaza.tv.network.PremiumizeApi
import com.welsaza.tv.network.RealdebridApi
import com.welsaza.tv.network.TmdbApi
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.network.TraktApi
import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor
import com.welsaza.tv.source.webdav.WebDavSslManager
import com.welsaza.tv.util.ApiKeyProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * App-wide objects: HTTP clients, the web services' Retrofit APIs, the DAOs and shared stores.
 * Every client ends with [ApiHostInterceptor], so the welsaza.apiHost setting can point them all
 * at a server on this machine.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Retrofit requires each base URL to end in a slash, as all of these do; a relative interface
     * path without a leading slash keeps the /3/ segment, while one that starts with a slash
     * replaces the whole path.
     */
    private const val TMDB_BASE_URL = "https://api.themoviedb.org/3/"
    private const val TRAKT_BASE_URL = "https://api.trakt.tv/"
    private const val REALDEBRID_BASE_URL = "https://api.real-debrid.com/rest/1.0/"
    private const val PREMIUMIZE_BASE_URL = "https://www.premiumize.me/api/"
    private const val ALLDEBRID_BASE_URL = "https://api.alldebrid.com/"
    private const val TORBOX_BASE_URL = "https://api.torbox.app/v1/api/"
    private const val OPENSUBTITLES_BASE_URL = "https://api.opensubtitles.com/api/v1/"
    private const val INTRODB_BASE_URL = "https://api.introdb.app/"
    private const val GOOGLE_OAUTH_BASE_URL = "https://oauth2.googleapis.com/"
    private const val GOOGLE_DRIVE_BASE_URL = "https://www.googleapis.com/"
    // ApiService calls absolute URLs; Retrofit still needs a base.
    private const val API_SERVICE_BASE_URL = "https://localhost/"
    /**
     * Built from BuildConfig.VERSION_NAME at compile time, so a VERSION_NAME of 1.2 gives "Welsaza
     * v1.2"; it is only sent on OpenSubtitles calls.
     */
    private const val USER_AGENT = "Welsaza v${BuildConfig.VERSION_NAME}"

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    /**
     * Rebinds the application context as plain Context, so classes can inject Context without the
     * qualifier and still receive the application one.
     */
    @Provides
    @Singleton
    fun provideApplicationContext(@ApplicationContext context: Context): Context = context

    /** The file WelsazaApp writes the Dropbox secrets to (WelsazaApp.PREFS_NAME), read by DropboxAuthManager. */
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("com.welsaza.tv_app_preferences", Context.MODE_PRIVATE)

    /**
     * One instance for the whole app; TmdbRepository and MetadataScanManager below both receive
     * this same object.
     */
    @Provides
    @Singleton
    fun provideUserPreferencesRepository(@ApplicationContext context: Context): UserPreferencesRepository =
        UserPreferencesRepository(context)

    /**
     * A default Gson for classes that inject it; the Retrofit converters do not use it.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * The base client allows 30 s to connect and 30 s between reads, which is not a limit on the
     * whole call. Its only interceptor is ApiHostInterceptor. provideDbxRequestConfig calls this
     * method directly, which builds a separate client outside Hilt's singleton.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(ApiHostInterceptor())
            .build()

    /** Playback and probing: WebDAV and Google Drive credentials, WebDAV's trusted certificates. */
    @Provides
    @Singleton
    @Named("StreamingOkHttpClient")
    fun provideStreamingOkHttpClient(
        webDavAuthInterceptor: WebDavAuthInterceptor,
        googleDriveAuthInterceptor: GoogleDriveAuthInterceptor,
        webDavSslManager: WebDavSslManager,
    ): OkHttpClient =
        webDavSslManager.applyTo(
            OkHttpClient.Builder()
                .addInterceptor(webDavAuthInterceptor)
                .addInterceptor(googleDriveAuthInterceptor)
        ).addInterceptor(ApiHostInterceptor()).build()

    /** The base client with Google Drive's bearer token, added before the host is rewritten. */
    @Provides
    @Singleton
    @Named("GoogleDriveOkHttpClient")
    fun provideGoogleDriveOkHttpClient(
        okHttpClient: OkHttpClient,
        interceptor: GoogleDriveAuthInterceptor,
    ): OkHttpClient =
        okHttpClient.newBuilder().apply { interceptors().add(0, interceptor) }.build()

    /**
     * The header interceptor goes first, so the headers are in place before ApiHostInterceptor
     * sees the request. header() replaces any trakt-api-key or trakt-api-version that a call has
     * already set.
     */
    @Provides
    @Singleton
    fun provideTraktApi(okHttpClient: OkHttpClient): TraktApi =
        retrofit(
            TRAKT_BASE_URL,
            okHttpClient.newBuilder().apply {
                // Trakt wants its client id and API version on every call.
                interceptors().add(0, okhttp3.Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("trakt-api-key", BuildConfig.TRAKT_CLIENT_ID)
                            .header("trakt-api-version", "2")
                            .build()
                    )
                })
            }.build(),
        ).create(TraktApi::class.java)

    /**
     * TMDB calls use the base client as it is; no key is attached here, and the key is instead
     * provided as TmdbApiKey and passed to TmdbRepository.
     */
    @Provides
    @Singleton
    fun provideTmdbApi(okHttpClient: OkHttpClient): TmdbApi =
        retrofit(TMDB_BASE_URL, okHttpClient).create(TmdbApi::class.java)

    /**
     * The name qualifier keeps this String apart from any other String binding; its value is fixed
     * in BuildConfig at build time.
     */
    @Provides
    @Singleton
    @Named("TmdbApiKey")
    fun provideTmdbApiKey(): String = BuildConfig.TMDB_API_KEY

    /**
     * The repository is constructed by hand, and its arguments are positional. A new
     * TmdbRepository dependency therefore has to be added to this parameter list and to the call
     * in constructor order.
     */
    @Provides
    @Singleton
    fun provideTmdbRepository(
        db: AppDatabase,
        tmdbApi: TmdbApi,
        @Named("TmdbApiKey") apiKey: String,
        mediaItemDao: MediaItemDao,
        mediaFileDao: MediaFileDao,
        mediaMetadataV2Dao: MediaMetadataV2Dao,
        personDao: PersonDao,
        mediaItemCreditDao: MediaItemCreditDao,
        userPreferencesRepository: UserPreferencesRepository,
    ): TmdbRepository = TmdbRepository(
        db, tmdbApi, apiKey, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, personDao,
        mediaItemCreditDao, userPreferencesRepository,
    )

    /**
     * Receives the singleton TmdbRepository above, so scans and every other caller go through the
     * same repository instance.
     */
    @Provides
    @Singleton
    fun provideMetadataScanManager(
        tmdbRepository: TmdbRepository,
        mediaItemDao: MediaItemDao,
        mediaMetadataV2Dao: MediaMetadataV2Dao,
        userPreferencesRepository: UserPreferencesRepository,
    ): MetadataScanManager =
        MetadataScanManager(tmdbRepository, mediaItemDao, mediaMetadataV2Dao, userPreferencesRepository)

    /**
     * A relative path in ApiService would resolve against the localhost base, so its methods rely
     * on full URLs.
     */
    @Provides
    @Singleton
    fun provideApiService(okHttpClient: OkHttpClient): ApiService =
        retrofit(API_SERVICE_BASE_URL, okHttpClient).create(ApiService::class.java)

    /**
     * The debrid, IntroDB and OAuth token APIs share the base client without extra interceptors,
     * so any credentials they need arrive through their own call parameters or headers.
     */
    @Provides
    @Singleton
    fun provideAlldebridApi(okHttpClient: OkHttpClient): AlldebridApi =
        retrofit(ALLDEBRID_BASE_URL, okHttpClient).create(AlldebridApi::class.java)

    @Provides
    @Singleton
    fun provideRealdebridApi(okHttpClient: OkHttpClient): RealdebridApi =
        retrofit(REALDEBRID_BASE_URL, okHttpClient).create(RealdebridApi::class.java)

    @Provides
    @Singleton
    fun provideTorboxApi(okHttpClient: OkHttpClient): TorboxApi =
        retrofit(TORBOX_BASE_URL, okHttpClient).create(TorboxApi::class.java)

    @Provides
    @Singleton
    fun providePremiumizeApi(okHttpClient: OkHttpClient): PremiumizeApi =
        retrofit(PREMIUMIZE_BASE_URL, okHttpClient).create(PremiumizeApi::class.java)

    /**
     * Token requests go through the base client, not the Drive one, so they carry no bearer token
     * from GoogleDriveAuthInterceptor.
     */
    @Provides
    @Singleton
    fun provideGoogleOAuthTokenApi(okHttpClient: OkHttpClient): GoogleOAuthTokenApi =
        retrofit(GOOGLE_OAUTH_BASE_URL, okHttpClient).create(GoogleOAuthTokenApi::class.java)

    /**
     * Uses the named Drive client, so each Drive call gets the bearer token before
     * ApiHostInterceptor runs.
     */
    @Provides
    @Singleton
    fun provideGoogleDriveApi(@Named("GoogleDriveOkHttpClient") client: OkHttpClient): GoogleDriveApi =
        retrofit(GOOGLE_DRIVE_BASE_URL, client).create(GoogleDriveApi::class.java)

    @Provides
    @Singleton
    fun provideIntroDbApi(okHttpClient: OkHttpClient): IntroDbApi =
        retrofit(INTRODB_BASE_URL, okHttpClient).create(IntroDbApi::class.java)

    @Provides
    @Singleton
    fun provideOpenSubtitlesApi(okHttpClient: OkHttpClient): OpenSubtitlesApi =
        retrofit(
            OPENSUBTITLES_BASE_URL,
            okHttpClient.newBuilder().apply {
                // OpenSubtitles wants its API key and a User-Agent on every call. The key is sent
                // as ApiKeyProvider gives it (header() would refuse a key that is not ASCII).
                interceptors().add(0, okhttp3.Interceptor { chain ->
                    val request = chain.request()
                    // ApiKeyProvider.openSubtitlesKey is read on every request rather than once
                    // when the client is built. addUnsafeNonAscii appends an Api-Key line instead
                    // of replacing one, so a request that already sets Api-Key sends it twice.
                    // Setting User-Agent here keeps OkHttp from adding its default one.
                    chain.proceed(
                        request.newBuilder()
                            .headers(request.headers.newBuilder().addUnsafeNonAscii("Api-Key", ApiKeyProvider.openSubtitlesKey).build())
                            .header("User-Agent", USER_AGENT)
                            .build()
                    )
                })
            }.build(),
        ).create(OpenSubtitlesApi::class.java)

    @Provides
    @Singleton
    fun provideWorkManager(@ApplicationContext context: Context): WorkManager =
        WorkManager.getInstance(context)

    /** One instance only: Media3 allows a single SimpleCache per folder. */
    @Provides
    @Singleton
    fun provideMediaCache(@ApplicationContext context: Context): SimpleCache =
        SimpleCache(
            context.cacheDir.resolve("media_cache"),
            LeastRecentlyUsedCacheEvictor(200L * 1024 * 1024),
            StandaloneDatabaseProvider(context),
        )

    /** The Dropbox SDK's calls go through OkHttp, so the host override reaches them too. */
    @Provides
    fun provideDbxRequestConfig(): DbxRequestConfig =
        DbxRequestConfig.newBuilder("welsaza-tv").withHttpRequestor(OkHttp3Requestor(provideOkHttpClient())).build()

    /**
     * These DAO providers are unscoped, so each injection calls the AppDatabase getter again
     * instead of Hilt caching the result.
     */
    @Provides fun provideMediaItemDao(db: AppDatabase): MediaItemDao = db.mediaItemDao()
    @Provides fun provideMediaUserStateDao(db: AppDatabase): MediaUserStateDao = db.mediaUserStateDao()
    @Provides fun provideUserDao(db: AppDatabase): UserDao = db.userDao()
    @Provides fun provideUserSettingsDao(db: AppDatabase): UserSettingsDao = db.userSettingsDao()
    @Provides fun provideMediaFileDao(db: AppDatabase): MediaFileDao = db.mediaFileDao()
    @Provides fun provideMediaMetadataV2Dao(db: AppDatabase): MediaMetadataV2Dao = db.mediaMetadataV2Dao()
    @Provides fun provideTraktScrobbleEventDao(db: AppDatabase): TraktScrobbleEventDao = db.traktScrobbleEventDao()
    @Provides fun provideSourceInstanceDao(db: AppDatabase): SourceInstanceDao = db.sourceInstanceDao()
    @Provides fun provideSyncedFolderV2Dao(db: AppDatabase): SyncedFolderV2Dao = db.syncedFolderV2Dao()
    @Provides fun providePersonDao(db: AppDatabase): PersonDao = db.personDao()
    @Provides fun provideMediaItemCreditDao(db: AppDatabase): MediaItemCreditDao = db.mediaItemCreditDao()
    @Provides fun provideMediaCollectionV2Dao(db: AppDatabase): MediaCollectionV2Dao = db.mediaCollectionV2Dao()
    /**
     * Hilt cannot construct a DAO on its own, so a DAO without a line here makes any class that
     * injects it fail Hilt's build-time graph check.
     */
    @Provides fun provideMediaTrackV2Dao(db: AppDatabase): MediaTrackV2Dao = db.mediaTrackV2Dao()
}
