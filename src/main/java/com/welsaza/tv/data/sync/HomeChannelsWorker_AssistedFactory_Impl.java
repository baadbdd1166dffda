/*
 * Adapts HomeChannelsWorker_Factory to the assisted factory interface. Callers that hold only a
 * Context and WorkerParameters get a worker whose HomeChannelsManager comes from the injection
 * graph.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class HomeChannelsWorker_AssistedFactory_Impl implements HomeChannelsWorker_AssistedFactory {
  /**
   * This is the only state. It does the real construction, and this class adds no logic of its
   * own.
   */
  private final HomeChannelsWorker_Factory delegateFactory;

  HomeChannelsWorker_AssistedFactory_Impl(HomeChannelsWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HomeChannelsWorker create(Context appContext, WorkerParameters workerParams) {
    // Passes both runtime arguments straight through. The manager is resolved inside the delegate
    // on each call, so each worker gets whatever the manager provider yields at that moment.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<HomeChannelsWorker_AssistedFactory> create(
      HomeChannelsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HomeChannelsWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed as Dagger's internal Provider. Each wraps a single new adapter that
   * every get() returns.
   */
  public static dagger.internal.Provider<HomeChannelsWorker_AssistedFactory> createFactoryProvider(
      HomeChannelsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HomeChannelsWorker_AssistedFactory_Impl(delegateFactory));
  }
}
