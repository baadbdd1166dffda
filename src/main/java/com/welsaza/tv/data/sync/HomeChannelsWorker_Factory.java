/*
 * Builds HomeChannelsWorker instances by joining two runtime arguments, the Context and
 * WorkerParameters, with a HomeChannelsManager taken from an injected provider. The assisted
 * factory adapter calls get(). newInstance is the single place where the worker constructor is
 * called.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class HomeChannelsWorker_Factory {
  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  public HomeChannelsWorker_Factory(Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
  }

  /**
   * Resolves the manager provider once per worker, so each worker receives the manager current at
   * creation time.
   */
  public HomeChannelsWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, homeChannelsManagerProvider.get());
  }

  public static HomeChannelsWorker_Factory create(
      Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    return new HomeChannelsWorker_Factory(homeChannelsManagerProvider);
  }

  /**
   * Constructor arguments follow the order context, parameters, manager.
   */
  public static HomeChannelsWorker newInstance(Context appContext, WorkerParameters workerParams,
      HomeChannelsManager homeChannelsManager) {
    return new HomeChannelsWorker(appContext, workerParams, homeChannelsManager);
  }
}
