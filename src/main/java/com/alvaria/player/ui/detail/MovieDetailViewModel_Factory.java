/*
 * Builds a MovieDetailViewModel from a saved-state handle plus source, channel, library and
 * artwork repositories, each supplied by its own Provider. create wraps the five providers in a
 * factory. Every get() takes one value from each provider and passes them, in a fixed order, to
 * newInstance, which calls the constructor. Code that already holds the dependencies can call
 * newInstance directly and skip the providers.
 */
package com.alvaria.player.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import com.alvaria.player.data.artwork.ArtworkRepository;
import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MovieDetailViewModel_Factory implements Factory<MovieDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SourceRepository> sourcesProvider;

  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<ArtworkRepository> artworkProvider;

  /**
   * The constructor is private so that instances come only from create; the providers stored in
   * the final fields stay the same for the factory's lifetime.
   */
  private MovieDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<ArtworkRepository> artworkProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sourcesProvider = sourcesProvider;
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
    this.artworkProvider = artworkProvider;
  }

  @Override
  public MovieDetailViewModel get() {
    // All five providers are queried on every call, so sharing of repositories between ViewModels
    // is decided by the providers; the argument order must line up with newInstance's parameters.
    return newInstance(savedStateHandleProvider.get(), sourcesProvider.get(), channelsProvider.get(), libraryProvider.get(), artworkProvider.get());
  }

  public static MovieDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<ArtworkRepository> artworkProvider) {
    return new MovieDetailViewModel_Factory(savedStateHandleProvider, sourcesProvider, channelsProvider, libraryProvider, artworkProvider);
  }

  public static MovieDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      SourceRepository sources, ChannelRepository channels, LibraryRepository library,
      ArtworkRepository artwork) {
    // The artwork repository is the last constructor argument, where BrowseViewModel takes the EPG
    // repository instead.
    return new MovieDetailViewModel(savedStateHandle, sources, channels, library, artwork);
  }
}
