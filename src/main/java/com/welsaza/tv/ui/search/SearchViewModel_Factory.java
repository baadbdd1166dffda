/*
 * Builds SearchViewModel objects on request: the factory keeps one Provider of MediaItemDao, and
 * each get() asks that provider for a DAO and passes it to the static newInstance, which calls the
 * constructor.
 */
package com.welsaza.tv.ui.search;

import com.welsaza.tv.data.db.dao.MediaItemDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  public SearchViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
  }

  @Override
  public SearchViewModel get() {
    // The provider is queried on every call, so whether two view models share one DAO depends on
    // how that binding is scoped.
    return newInstance(mediaItemDaoProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider) {
    return new SearchViewModel_Factory(mediaItemDaoProvider);
  }

  public static SearchViewModel newInstance(MediaItemDao mediaItemDao) {
    return new SearchViewModel(mediaItemDao);
  }
}
