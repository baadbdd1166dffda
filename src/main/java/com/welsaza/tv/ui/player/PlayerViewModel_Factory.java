/*
 * Builds PlayerViewModel objects for Dagger from twenty-six dependency providers: a saved-state
 * handle, a Context, six DAOs, five repositories, eight source repos, a home-channels manager, a
 * scrobbler, a coroutine scope, an OkHttp client and a media3 SimpleCache. The constructor or
 * create() stores the providers. get() resolves each provider once per call and forwards the
 * values to newInstance, which runs the PlayerViewModel constructor. The providers are the only
 * state, and each get() constructs a new view model.
 */
package com.welsaza.tv.ui.player;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;
import androidx.media3.datasource.cache.SimpleCache;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.IntroDbRepository;
import com.welsaza.tv.data.repository.MediaTrackRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.sync.HomeChannelsManager;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;
import com.welsaza.tv.source.dropbox.DropboxRepo;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;
import com.welsaza.tv.source.opensubtitles.OpenSubtitlesRepo;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.SmbRepo;
import com.welsaza.tv.source.torbox.TorboxRepo;
import com.welsaza.tv.source.trakt.TraktScrobbler;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * Resolved at get() time along with the rest, so each PlayerViewModel receives whatever handle
   * this provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Requested as a plain Context; which Context object arrives is decided by the provider's
   * binding, not by this factory.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  /**
   * The field holds a MediaTrackV2Dao even though its name has no V2; newInstance passes it on as
   * mediaTrackDao.
   */
  private final Provider<MediaTrackV2Dao> mediaTrackDaoProvider;

  private final Provider<UserSettingsDao> userSettingsDaoProvider;

  private final Provider<MediaTrackRepository> mediaTrackRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<IntroDbRepository> introDbRepositoryProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  /**
   * This provider and the seven source providers after it are all resolved on every get(); none of
   * them is optional in this factory.
   */
  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  private final Provider<TorboxRepo> torboxRepoProvider;

  private final Provider<AlldebridRepo> alldebridRepoProvider;

  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  private final Provider<GoogleDriveRepo> googleDriveRepoProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  private final Provider<OpenSubtitlesRepo> openSubtitlesRepoProvider;

  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  private final Provider<TraktScrobbler> traktScrobblerProvider;

  /**
   * Its lifetime comes from the provider binding; this factory only passes the scope through and
   * never cancels it.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  /**
   * The streaming client and the mediaCache below are handed over as they are; this factory
   * neither configures nor releases them.
   */
  private final Provider<OkHttpClient> streamingOkHttpClientProvider;

  private final Provider<SimpleCache> mediaCacheProvider;

  /**
   * Parameter order must stay aligned with get(), create() and newInstance. All twenty-six
   * Provider types differ, so a swapped pair fails to compile instead of silently miswiring.
   */
  public PlayerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<IntroDbRepository> introDbRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider, Provider<DropboxRepo> dropboxRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider, Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<OpenSubtitlesRepo> openSubtitlesRepoProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<TraktScrobbler> traktScrobblerProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<OkHttpClient> streamingOkHttpClientProvider,
      Provider<SimpleCache> mediaCacheProvider) {
    // Only assigns fields; no provider is called during construction, so creating the factory
    // never triggers dependency creation.
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.mediaTrackDaoProvider = mediaTrackDaoProvider;
    this.userSettingsDaoProvider = userSettingsDaoProvider;
    this.mediaTrackRepositoryProvider = mediaTrackRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.introDbRepositoryProvider = introDbRepositoryProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.torboxRepoProvider = torboxRepoProvider;
    this.alldebridRepoProvider = alldebridRepoProvider;
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.googleDriveRepoProvider = googleDriveRepoProvider;
    this.smbRepoProvider = smbRepoProvider;
    this.openSubtitlesRepoProvider = openSubtitlesRepoProvider;
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
    this.traktScrobblerProvider = traktScrobblerProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.streamingOkHttpClientProvider = streamingOkHttpClientProvider;
    this.mediaCacheProvider = mediaCacheProvider;
  }

  /**
   * Each call makes twenty-six provider calls left to right, then constructs one PlayerViewModel.
   * If any provider throws, the later providers are not called, no view model is built, and the
   * exception propagates.
   */
  @Override
  public PlayerViewModel get() {
    return newInstance(savedStateHandleProvider.get(), contextProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), mediaUserStateDaoProvider.get(), mediaTrackDaoProvider.get(), userSettingsDaoProvider.get(), mediaTrackRepositoryProvider.get(), userRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), introDbRepositoryProvider.get(), tmdbRepositoryProvider.get(), dropboxRepoProvider.get(), realdebridRepoProvider.get(), torboxRepoProvider.get(), alldebridRepoProvider.get(), premiumizeRepoProvider.get(), googleDriveRepoProvider.get(), smbRepoProvider.get(), openSubtitlesRepoProvider.get(), homeChannelsManagerProvider.get(), traktScrobblerProvider.get(), applicationScopeProvider.get(), streamingOkHttpClientProvider.get(), mediaCacheProvider.get());
  }

  /**
   * Same effect as the constructor, with no caching: each call wraps the given providers in a new
   * factory.
   */
  public static PlayerViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<IntroDbRepository> introDbRepositoryProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider, Provider<DropboxRepo> dropboxRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider, Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<OpenSubtitlesRepo> openSubtitlesRepoProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<TraktScrobbler> traktScrobblerProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<OkHttpClient> streamingOkHttpClientProvider,
      Provider<SimpleCache> mediaCacheProvider) {
    return new PlayerViewModel_Factory(savedStateHandleProvider, contextProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, mediaUserStateDaoProvider, mediaTrackDaoProvider, userSettingsDaoProvider, mediaTrackRepositoryProvider, userRepositoryProvider, userPreferencesRepositoryProvider, introDbRepositoryProvider, tmdbRepositoryProvider, dropboxRepoProvider, realdebridRepoProvider, torboxRepoProvider, alldebridRepoProvider, premiumizeRepoProvider, googleDriveRepoProvider, smbRepoProvider, openSubtitlesRepoProvider, homeChannelsManagerProvider, traktScrobblerProvider, applicationScopeProvider, streamingOkHttpClientProvider, mediaCacheProvider);
  }

  /**
   * Direct construction path for a caller that already holds resolved dependencies; the arguments
   * go to the constructor in the same order.
   */
  public static PlayerViewModel newInstance(SavedStateHandle savedStateHandle, Context context,
      MediaItemDao mediaItemDao, MediaFileDao mediaFileDao,
      MediaMetadataV2Dao mediaMetadataV2Dao, MediaUserStateDao mediaUserStateDao,
      MediaTrackV2Dao mediaTrackDao, UserSettingsDao userSettingsDao,
      MediaTrackRepository mediaTrackRepository, UserRepository userRepository,
      UserPreferencesRepository userPreferencesRepository, IntroDbRepository introDbRepository,
      TmdbRepository tmdbRepository, DropboxRepo dropboxRepo, RealdebridRepo realdebridRepo,
      TorboxRepo torboxRepo, AlldebridRepo alldebridRepo, PremiumizeRepo premiumizeRepo,
      GoogleDriveRepo googleDriveRepo, SmbRepo smbRepo, OpenSubtitlesRepo openSubtitlesRepo,
      HomeChannelsManager homeChannelsManager, TraktScrobbler traktScrobbler,
      CoroutineScope applicationScope, OkHttpClient streamingOkHttpClient, SimpleCache mediaCache) {
    // Arguments are forwarded unchecked, so any validation happens only inside the PlayerViewModel
    // constructor.
    return new PlayerViewModel(savedStateHandle, context, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, mediaUserStateDao, mediaTrackDao, userSettingsDao, mediaTrackRepository, userRepository, userPreferencesRepository, introDbRepository, tmdbRepository, dropboxRepo, realdebridRepo, torboxRepo, alldebridRepo, premiumizeRepo, googleDriveRepo, smbRepo, openSubtitlesRepo, homeChannelsManager, traktScrobbler, applicationScope, streamingOkHttpClient, mediaCache);
  }
}
