/*
 * Builds SeasonsViewModel objects from ten injected providers. The constructor and create() only
 * store the providers, and nothing is resolved until get(). get() asks each provider for one value
 * and forwards all ten, in constructor order, to the static newInstance, which calls the
 * SeasonsViewModel constructor. Because newInstance is static, it also works with values already
 * in hand. A change to the view model's constructor means updating the fields, both parameter
 * lists and both call sites together.
 */
package com.welsaza.tv.ui.seasons;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.db.dao.MediaItemCreditDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.repository.MovieRecommendationRepository;
import com.welsaza.tv.data.repository.PersonDetailsRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.util.ArtworkResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeasonsViewModel_Factory implements Factory<SeasonsViewModel> {
  /**
   * Each provider field is read only inside get(), so no dependency is created until a view model
   * is actually built.
   */
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<MediaItemCreditDao> mediaItemCreditDaoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider;

  private final Provider<PersonDetailsRepository> personDetailsRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ArtworkResolver> artworkResolverProvider;

  /**
   * Fetched inside get(), so each new SeasonsViewModel receives whatever handle the provider
   * yields at that moment, not one captured when the factory was made.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores the providers without calling them; each must be non-null, because get() dereferences
   * all ten without a check.
   */
  public SeasonsViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaItemCreditDao> mediaItemCreditDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider,
      Provider<PersonDetailsRepository> personDetailsRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ArtworkResolver> artworkResolverProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.mediaItemCreditDaoProvider = mediaItemCreditDaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.movieRecommendationRepositoryProvider = movieRecommendationRepositoryProvider;
    this.personDetailsRepositoryProvider = personDetailsRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.artworkResolverProvider = artworkResolverProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public SeasonsViewModel get() {
    // Each provider is called exactly once per get(), left to right in constructor-parameter
    // order. A scoped binding returns the same object every time and an unscoped one returns a new
    // object, so two view models may or may not share a dependency.
    return newInstance(mediaItemDaoProvider.get(), mediaUserStateDaoProvider.get(), mediaItemCreditDaoProvider.get(), tmdbRepositoryProvider.get(), movieRecommendationRepositoryProvider.get(), personDetailsRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), userRepositoryProvider.get(), artworkResolverProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same ten providers in the same order.
   */
  public static SeasonsViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<MediaItemCreditDao> mediaItemCreditDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider,
      Provider<PersonDetailsRepository> personDetailsRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ArtworkResolver> artworkResolverProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SeasonsViewModel_Factory(mediaItemDaoProvider, mediaUserStateDaoProvider, mediaItemCreditDaoProvider, tmdbRepositoryProvider, movieRecommendationRepositoryProvider, personDetailsRepositoryProvider, userPreferencesRepositoryProvider, userRepositoryProvider, artworkResolverProvider, savedStateHandleProvider);
  }

  /**
   * Skips the providers: the caller supplies all ten values in this exact order and gets a new
   * SeasonsViewModel on each call.
   */
  public static SeasonsViewModel newInstance(MediaItemDao mediaItemDao,
      MediaUserStateDao mediaUserStateDao, MediaItemCreditDao mediaItemCreditDao,
      TmdbRepository tmdbRepository, MovieRecommendationRepository movieRecommendationRepository,
      PersonDetailsRepository personDetailsRepository,
      UserPreferencesRepository userPreferencesRepository, UserRepository userRepository,
      ArtworkResolver artworkResolver, SavedStateHandle savedStateHandle) {
    return new SeasonsViewModel(mediaItemDao, mediaUserStateDao, mediaItemCreditDao, tmdbRepository, movieRecommendationRepository, personDetailsRepository, userPreferencesRepository, userRepository, artworkResolver, savedStateHandle);
  }
}
