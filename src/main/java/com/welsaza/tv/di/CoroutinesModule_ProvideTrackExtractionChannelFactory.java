/*
 * Supplies the Channel that carries TrackExtractionRequest values, taken from the CoroutinesModule
 * singleton. The factory has no inputs, so create() returns one shared instance held in a nested
 * class.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.model.TrackExtractionRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.channels.Channel;

public final class CoroutinesModule_ProvideTrackExtractionChannelFactory implements Factory<Channel<TrackExtractionRequest>> {
  @Override
  public Channel<TrackExtractionRequest> get() {
    return provideTrackExtractionChannel();
  }

  public static CoroutinesModule_ProvideTrackExtractionChannelFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Channel<TrackExtractionRequest> provideTrackExtractionChannel() {
    // Every get() goes back to the module method. Whether callers share one channel is decided by
    // that method or by scoping around this factory, and a null result throws.
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.INSTANCE.provideTrackExtractionChannel());
  }

  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideTrackExtractionChannelFactory INSTANCE = new CoroutinesModule_ProvideTrackExtractionChannelFactory();
  }
}
