/*
 * Adapts TraktHistoryImportWorker_Factory to the assisted factory interface, so a caller holding
 * only a Context and WorkerParameters gets a fully built worker. The two static methods wrap one
 * adapter in a provider that always returns that same adapter.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TraktHistoryImportWorker_AssistedFactory_Impl implements TraktHistoryImportWorker_AssistedFactory {
  /**
   * The only state. All construction is delegated, and this class adds nothing beyond forwarding.
   */
  private final TraktHistoryImportWorker_Factory delegateFactory;

  TraktHistoryImportWorker_AssistedFactory_Impl(TraktHistoryImportWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TraktHistoryImportWorker create(Context appContext, WorkerParameters workerParams) {
    // Forwards both runtime arguments unchanged. Any injected dependencies of the worker are
    // resolved inside the delegate on each call.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Wraps a newly made adapter in an instance provider, so every get() on the result returns that
   * one adapter.
   */
  public static Provider<TraktHistoryImportWorker_AssistedFactory> create(
      TraktHistoryImportWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktHistoryImportWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same behaviour as create, typed as Dagger's internal Provider for callers that need that type.
   */
  public static dagger.internal.Provider<TraktHistoryImportWorker_AssistedFactory> createFactoryProvider(
      TraktHistoryImportWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktHistoryImportWorker_AssistedFactory_Impl(delegateFactory));
  }
}
