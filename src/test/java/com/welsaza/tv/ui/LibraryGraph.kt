package com.welsaza.tv.ui

import android.app.Application
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.TmdbStandIn
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.HomeChannelsManager
import com.welsaza.tv.data.sync.MetadataScanManager
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.network.AlldebridApi
import com.welsaza.tv.network.GoogleDriveApi
import com.welsaza.tv.network.PremiumizeApi
import com.welsaza.tv.network.RealdebridApi
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.local.LocalStorageRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import com.welsaza.tv.util.ArtworkResolver
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The repositories and the SyncManager the screens' ViewModels take, built as the Hilt graph builds
 * them over [db], with TMDB on its stand-in. A local library never calls the other services; their
 * clients point nowhere.
 */
class LibraryGraph(context: Application, db: AppDatabase, prefs: UserPreferencesRepository, scope: CoroutineScope) {
    /**
     * The .invalid top-level domain is reserved and never resolves, so a call through these
     * clients fails instead of reaching a real service. Retrofit still requires a base URL before
     * it can create them.
     */
    private val unused = Retrofit.Builder().baseUrl("https://unused.invalid/").addConverterFactory(GsonConverterFactory.create()).build()
    private val sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), prefs)
    private val credentials = CredentialsManager(context)
    val users = UserRepository(db.userDao(), db.userSettingsDao())
    /**
     * session and artwork receive the same scope as everything else here, so cancelling it in a
     * test's tearDown also stops whatever they launched.
     */
    val session = UserSessionRepository(users, prefs, scope)
    val artwork = ArtworkResolver(db.userSettingsDao(), session, scope)
    val smb = SmbRepo(sources, credentials)
    /**
     * TmdbRepository and TmdbCollectionRepository each get their own client from
     * TmdbStandIn.tmdbApi and the key test-key.
     */
    val tmdb = TmdbRepository(
        db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaFileDao(),
        db.mediaMetadataV2Dao(), db.personDao(), db.mediaItemCreditDao(), prefs,
    )
    val tracks = MediaTrackRepository(context, db.mediaTrackV2Dao(), db.mediaFileDao(), scope, smb, OkHttpClient())
    val dropbox = DropboxRepo(
        DropboxAuthManager(context.getSharedPreferences("dropbox", 0), prefs),
        db.sourceInstanceDao(), db.syncedFolderV2Dao(), db.mediaFileDao(), OkHttpClient(),
    )
    /**
     * The debrid and cloud repos are built only because the ViewModels and SyncManager take them
     * as constructor arguments.
     */
    val realdebrid = RealdebridRepo(unused.create(RealdebridApi::class.java), prefs, db.mediaFileDao())
    val torbox = TorboxRepo(unused.create(TorboxApi::class.java), prefs, db.mediaFileDao())
    val alldebrid = AlldebridRepo(unused.create(AlldebridApi::class.java), prefs, db.mediaFileDao())
    val premiumize = PremiumizeRepo(unused.create(PremiumizeApi::class.java), prefs, db.mediaFileDao())
    val drive = GoogleDriveRepo(unused.create(GoogleDriveApi::class.java))
    val channels = HomeChannelsManager(context, db.mediaItemDao(), db.mediaUserStateDao(), session, scope)
    val collections = TmdbCollectionRepository(
        db, TmdbStandIn.tmdbApi(), "test-key", db.mediaItemDao(), db.mediaMetadataV2Dao(), db.mediaCollectionV2Dao(), prefs,
    )
    /**
     * The arguments are positional and must follow SyncManager's constructor order. The
     * WebDavRepo, LocalStorageRepo and MetadataScanManager created inline are not exposed, while
     * the other arguments are the same instances as the properties above.
     */
    val syncManager = SyncManager(
        sources, db.mediaItemDao(), db.mediaFileDao(), db.mediaMetadataV2Dao(), db.mediaTrackV2Dao(),
        db.syncedFolderV2Dao(), db.sourceInstanceDao(), smb, LocalStorageRepo(context), realdebrid, torbox, alldebrid,
        premiumize, WebDavRepo(sources, credentials), MetadataScanManager(tmdb, db.mediaItemDao(), db.mediaMetadataV2Dao(), prefs),
        tracks, dropbox, drive, tmdb, collections, prefs, channels,
    )
}
