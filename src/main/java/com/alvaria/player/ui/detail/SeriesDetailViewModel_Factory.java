/*
 * Builds a SeriesDetailViewModel from a saved-state handle plus source, channel, library and
 * artwork repositories, each obtained through a separate Provider. create stores the five
 * providers in a new factory. Each get() draws one value from every provider and forwards them, in
 * a fixed order, to newInstance, which invokes the constructor. newInstance also serves callers
 * that already have the dependencies, bypassing the providers.
 */
package com.alvaria.player.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import com.alvaria.player.data.artwork.ArtworkRepository;
import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SeriesDetailViewModel_Factory implements Factory<SeriesDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SourceRepository> sourcesProvider;

  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<ArtworkRepository> artworkProvider;

  /**
   * Private so that create is the sole way to build a factory; the final provider fields are fixed
   * once set.
   */
  private SeriesDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<ArtworkRepository> artworkProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sourcesProvider = sourcesProvider;
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
    this.artworkProvider = artworkProvider;
  }

  @Override
  public SeriesDetailViewModel get() {
    // Each call draws fresh values from all five providers, so whether ViewModels share a
    // repository depends on those providers; the order here must match newInstance's parameters.
    return newInstance(savedStateHandleProvider.get(), sourcesProvider.get(), channelsProvider.get(), libraryProvider.get(), artworkProvider.get());
  }

  public static SeriesDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<ArtworkRepository> artworkProvider) {
    return new SeriesDetailViewModel_Factory(savedStateHandleProvider, sourcesProvider, channelsProvider, libraryProvider, artworkProvider);
  }

  public static SeriesDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      SourceRepository sources, ChannelRepository channels, LibraryRepository library,
      ArtworkRepository artwork) {
    // Same dependency list and order as MovieDetailViewModel, with the artwork repository passed
    // last.
    return new SeriesDetailViewModel(savedStateHandle, sources, channels, library, artwork);
  }
}
