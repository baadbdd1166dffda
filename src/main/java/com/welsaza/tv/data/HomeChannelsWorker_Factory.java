/*
 * Constructs HomeChannelsWorker from two arguments that are only known when the work runs, the
 * application context and the WorkerParameters. It adds a HomeChannelsManager taken from an
 * injected provider. It does not implement Dagger's Factory, because get() needs those runtime
 * arguments. HomeChannelsWorker_AssistedFactory_Impl calls get().
 */
package com.welsaza.tv.data;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class HomeChannelsWorker_Factory {
  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  public HomeChannelsWorker_Factory(Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
  }

  public HomeChannelsWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, homeChannelsManagerProvider.get());
  }

  public static HomeChannelsWorker_Factory create(
      Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    return new HomeChannelsWorker_Factory(homeChannelsManagerProvider);
  }

  public static HomeChannelsWorker newInstance(Context appContext, WorkerParameters workerParams,
      HomeChannelsManager homeChannelsManager) {
    return new HomeChannelsWorker(appContext, workerParams, homeChannelsManager);
  }
}
