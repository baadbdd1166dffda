/*
 * Provides MediaTrackRepository to Dagger from a Context, a MediaTrackDao, a CoroutineScope, a
 * Channel of TrackExtractionRequest and an SmbRepo. get() resolves each provider and passes the
 * results through newInstance to the constructor. The scope and the channel are injected rather
 * than created here. Their lifetime, and whether the channel is shared with other senders or
 * receivers, are set by their bindings, not by this factory.
 */
package com.welsaza.tv.data;

import android.content.Context;

import com.welsaza.tv.data.db.MediaTrackDao;
import com.welsaza.tv.data.model.TrackExtractionRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.channels.Channel;

public final class MediaTrackRepository_Factory implements Factory<MediaTrackRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaTrackDao> mediaTrackDaoProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  private final Provider<Channel<TrackExtractionRequest>> trackExtractionChannelProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  public MediaTrackRepository_Factory(Provider<Context> contextProvider,
      Provider<MediaTrackDao> mediaTrackDaoProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<Channel<TrackExtractionRequest>> trackExtractionChannelProvider,
      Provider<SmbRepo> smbRepoProvider) {
    this.contextProvider = contextProvider;
    this.mediaTrackDaoProvider = mediaTrackDaoProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.trackExtractionChannelProvider = trackExtractionChannelProvider;
    this.smbRepoProvider = smbRepoProvider;
  }

  /**
   * If the SmbRepo provider builds a new repository, that repository's own five dependencies are
   * resolved before this constructor runs.
   */
  @Override
  public MediaTrackRepository get() {
    return newInstance(contextProvider.get(), mediaTrackDaoProvider.get(), applicationScopeProvider.get(), trackExtractionChannelProvider.get(), smbRepoProvider.get());
  }

  public static MediaTrackRepository_Factory create(Provider<Context> contextProvider,
      Provider<MediaTrackDao> mediaTrackDaoProvider,
      Provider<CoroutineScope> applicationScopeProvider,
      Provider<Channel<TrackExtractionRequest>> trackExtractionChannelProvider,
      Provider<SmbRepo> smbRepoProvider) {
    return new MediaTrackRepository_Factory(contextProvider, mediaTrackDaoProvider, applicationScopeProvider, trackExtractionChannelProvider, smbRepoProvider);
  }

  /**
   * The channel's element type is part of the binding key. A Channel binding with a different type
   * parameter will not satisfy this parameter.
   */
  public static MediaTrackRepository newInstance(Context context, MediaTrackDao mediaTrackDao,
      CoroutineScope applicationScope,
      Channel<TrackExtractionRequest> trackExtractionChannel, SmbRepo smbRepo) {
    return new MediaTrackRepository(context, mediaTrackDao, applicationScope, trackExtractionChannel, smbRepo);
  }
}
