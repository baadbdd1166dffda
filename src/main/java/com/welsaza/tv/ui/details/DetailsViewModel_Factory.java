/*
 * Builds DetailsViewModel instances from twenty-four providers: a SavedStateHandle, seven DAOs,
 * repositories for TMDB data, users, preferences, tracks, collections, recommendations and people,
 * seven source repositories, a HomeChannelsManager and a SyncManager. The constructor or create
 * stores the providers once. Every get call resolves all of them in a fixed order that matches the
 * DetailsViewModel constructor, then passes them to newInstance, which calls that constructor.
 * Between calls the factory holds nothing but the stored providers.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.data.repository.MediaTrackRepository;
import com.welsaza.tv.data.repository.MovieRecommendationRepository;
import com.welsaza.tv.data.repository.PersonDetailsRepository;
import com.welsaza.tv.data.repository.TmdbCollectionRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.sync.HomeChannelsManager;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;
import com.welsaza.tv.source.dropbox.DropboxRepo;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.SmbRepo;
import com.welsaza.tv.source.torbox.TorboxRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailsViewModel_Factory implements Factory<DetailsViewModel> {
  /**
   * Resolved again on every get like the other providers, so each DetailsViewModel receives
   * whatever handle the provider returns at that moment, not one captured when the factory was
   * built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  /**
   * The name drops the V2 of the MediaMetadataV2Dao type it supplies, and mediaTrackDaoProvider
   * does the same for MediaTrackV2Dao. The parameters of the constructor, create and newInstance
   * use the same short names, so a rename has to be kept in step across all four.
   */
  private final Provider<MediaMetadataV2Dao> mediaMetadataDaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<MediaTrackV2Dao> mediaTrackDaoProvider;

  private final Provider<SourceInstanceDao> sourceInstanceDaoProvider;

  private final Provider<MediaItemCreditDao> mediaItemCreditDaoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaTrackRepository> mediaTrackRepositoryProvider;

  /**
   * Seven source repositories follow in a fixed order, from DropboxRepo through SmbRepo. Every
   * parameter in this class has a distinct type, so a misordered argument in get, create or
   * newInstance fails to compile rather than silently swapping dependencies.
   */
  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  private final Provider<TorboxRepo> torboxRepoProvider;

  private final Provider<AlldebridRepo> alldebridRepoProvider;

  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  private final Provider<GoogleDriveRepo> googleDriveRepoProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  /**
   * The two managers are resolved per get like the repositories. Whether each ViewModel shares one
   * manager with the rest of the app is decided by how those types are bound, not by this factory.
   */
  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  private final Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider;

  private final Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider;

  private final Provider<PersonDetailsRepository> personDetailsRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Only stores references and calls no provider, so a missing or failing dependency cannot
   * surface here. A null provider would only throw a NullPointerException later, when get calls
   * it.
   */
  public DetailsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider,
      Provider<MediaItemCreditDao> mediaItemCreditDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<DropboxRepo> dropboxRepoProvider, Provider<RealdebridRepo> realdebridRepoProvider,
      Provider<TorboxRepo> torboxRepoProvider, Provider<AlldebridRepo> alldebridRepoProvider,
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider,
      Provider<PersonDetailsRepository> personDetailsRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataDaoProvider = mediaMetadataDaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.mediaTrackDaoProvider = mediaTrackDaoProvider;
    this.sourceInstanceDaoProvider = sourceInstanceDaoProvider;
    this.mediaItemCreditDaoProvider = mediaItemCreditDaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaTrackRepositoryProvider = mediaTrackRepositoryProvider;
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.torboxRepoProvider = torboxRepoProvider;
    this.alldebridRepoProvider = alldebridRepoProvider;
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.googleDriveRepoProvider = googleDriveRepoProvider;
    this.smbRepoProvider = smbRepoProvider;
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
    this.tmdbCollectionRepositoryProvider = tmdbCollectionRepositoryProvider;
    this.movieRecommendationRepositoryProvider = movieRecommendationRepositoryProvider;
    this.personDetailsRepositoryProvider = personDetailsRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public DetailsViewModel get() {
    // All twenty-four providers run left to right before the constructor. If one throws, those
    // before it have already produced their values, but no DetailsViewModel is created and the
    // exception propagates out of get.
    return newInstance(savedStateHandleProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataDaoProvider.get(), mediaUserStateDaoProvider.get(), mediaTrackDaoProvider.get(), sourceInstanceDaoProvider.get(), mediaItemCreditDaoProvider.get(), tmdbRepositoryProvider.get(), userRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), mediaTrackRepositoryProvider.get(), dropboxRepoProvider.get(), realdebridRepoProvider.get(), torboxRepoProvider.get(), alldebridRepoProvider.get(), premiumizeRepoProvider.get(), googleDriveRepoProvider.get(), smbRepoProvider.get(), homeChannelsManagerProvider.get(), tmdbCollectionRepositoryProvider.get(), movieRecommendationRepositoryProvider.get(), personDetailsRepositoryProvider.get(), syncManagerProvider.get());
  }

  /**
   * Equivalent to the public constructor and adds no caching, so each call yields a separate
   * factory over the same providers.
   */
  public static DetailsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider,
      Provider<MediaItemCreditDao> mediaItemCreditDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<DropboxRepo> dropboxRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider, Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider,
      Provider<PersonDetailsRepository> personDetailsRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new DetailsViewModel_Factory(savedStateHandleProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataDaoProvider, mediaUserStateDaoProvider, mediaTrackDaoProvider, sourceInstanceDaoProvider, mediaItemCreditDaoProvider, tmdbRepositoryProvider, userRepositoryProvider, userPreferencesRepositoryProvider, mediaTrackRepositoryProvider, dropboxRepoProvider, realdebridRepoProvider, torboxRepoProvider, alldebridRepoProvider, premiumizeRepoProvider, googleDriveRepoProvider, smbRepoProvider, homeChannelsManagerProvider, tmdbCollectionRepositoryProvider, movieRecommendationRepositoryProvider, personDetailsRepositoryProvider, syncManagerProvider);
  }

  /**
   * Skips the providers entirely, so a caller holding ready objects can build a DetailsViewModel
   * with exactly those instances. It performs no checks of its own before calling the constructor.
   */
  public static DetailsViewModel newInstance(SavedStateHandle savedStateHandle,
      MediaItemDao mediaItemDao, MediaFileDao mediaFileDao, MediaMetadataV2Dao mediaMetadataDao,
      MediaUserStateDao mediaUserStateDao, MediaTrackV2Dao mediaTrackDao,
      SourceInstanceDao sourceInstanceDao, MediaItemCreditDao mediaItemCreditDao,
      TmdbRepository tmdbRepository, UserRepository userRepository,
      UserPreferencesRepository userPreferencesRepository,
      MediaTrackRepository mediaTrackRepository, DropboxRepo dropboxRepo,
      RealdebridRepo realdebridRepo, TorboxRepo torboxRepo, AlldebridRepo alldebridRepo,
      PremiumizeRepo premiumizeRepo, GoogleDriveRepo googleDriveRepo, SmbRepo smbRepo,
      HomeChannelsManager homeChannelsManager, TmdbCollectionRepository tmdbCollectionRepository,
      MovieRecommendationRepository movieRecommendationRepository,
      PersonDetailsRepository personDetailsRepository, SyncManager syncManager) {
    // Arguments are forwarded in the order received. Adding a dependency therefore means updating
    // the field, the constructor, create, get, this signature and this call together, in the same
    // position.
    return new DetailsViewModel(savedStateHandle, mediaItemDao, mediaFileDao, mediaMetadataDao, mediaUserStateDao, mediaTrackDao, sourceInstanceDao, mediaItemCreditDao, tmdbRepository, userRepository, userPreferencesRepository, mediaTrackRepository, dropboxRepo, realdebridRepo, torboxRepo, alldebridRepo, premiumizeRepo, googleDriveRepo, smbRepo, homeChannelsManager, tmdbCollectionRepository, movieRecommendationRepository, personDetailsRepository, syncManager);
  }
}
