/*
 * Implements HomeChannelsWorker_AssistedFactory by passing each create call to
 * HomeChannelsWorker_Factory. That factory adds the injected HomeChannelsManager to the runtime
 * context and parameters. The two static methods each wrap one new instance in an InstanceFactory,
 * one typed as javax.inject.Provider and one as dagger.internal.Provider. Either way, every get()
 * on the result returns that same object.
 */
package com.welsaza.tv.data;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class HomeChannelsWorker_AssistedFactory_Impl implements HomeChannelsWorker_AssistedFactory {
  private final HomeChannelsWorker_Factory delegateFactory;

  HomeChannelsWorker_AssistedFactory_Impl(HomeChannelsWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HomeChannelsWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<HomeChannelsWorker_AssistedFactory> create(
      HomeChannelsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HomeChannelsWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<HomeChannelsWorker_AssistedFactory> createFactoryProvider(
      HomeChannelsWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HomeChannelsWorker_AssistedFactory_Impl(delegateFactory));
  }
}
