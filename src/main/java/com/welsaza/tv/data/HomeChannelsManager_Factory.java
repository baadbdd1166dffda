/*
 * Creates HomeChannelsManager for Dagger from a Context provider and a MediaMetadataDao provider.
 * get() resolves both and calls newInstance, which wraps the constructor.
 * HomeChannelsWorker_Factory takes a Provider of this manager type, which is how the worker gets
 * its manager.
 */
package com.welsaza.tv.data;

import android.content.Context;

import com.welsaza.tv.data.db.MediaMetadataDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeChannelsManager_Factory implements Factory<HomeChannelsManager> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaMetadataDao> mediaMetadataDaoProvider;

  public HomeChannelsManager_Factory(Provider<Context> contextProvider,
      Provider<MediaMetadataDao> mediaMetadataDaoProvider) {
    this.contextProvider = contextProvider;
    this.mediaMetadataDaoProvider = mediaMetadataDaoProvider;
  }

  /**
   * The Context is resolved before the DAO, and each call asks both providers again.
   */
  @Override
  public HomeChannelsManager get() {
    return newInstance(contextProvider.get(), mediaMetadataDaoProvider.get());
  }

  public static HomeChannelsManager_Factory create(Provider<Context> contextProvider,
      Provider<MediaMetadataDao> mediaMetadataDaoProvider) {
    return new HomeChannelsManager_Factory(contextProvider, mediaMetadataDaoProvider);
  }

  public static HomeChannelsManager newInstance(Context context,
      MediaMetadataDao mediaMetadataDao) {
    return new HomeChannelsManager(context, mediaMetadataDao);
  }
}
