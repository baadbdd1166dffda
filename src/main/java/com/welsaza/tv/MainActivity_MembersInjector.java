/*
 * Fills the artworkResolver field of a MainActivity, asking the stored Provider for a value each
 * time injectMembers runs.
 */
package com.welsaza.tv;

import com.welsaza.tv.util.ArtworkResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ArtworkResolver> artworkResolverProvider;

  public MainActivity_MembersInjector(Provider<ArtworkResolver> artworkResolverProvider) {
    this.artworkResolverProvider = artworkResolverProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ArtworkResolver> artworkResolverProvider) {
    return new MainActivity_MembersInjector(artworkResolverProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectArtworkResolver(instance, artworkResolverProvider.get());
  }

  /**
   * Static, so a caller can set the field without a provider; it writes the field directly, so
   * that field on MainActivity must not be private.
   */
  public static void injectArtworkResolver(MainActivity instance, ArtworkResolver artworkResolver) {
    instance.artworkResolver = artworkResolver;
  }
}
