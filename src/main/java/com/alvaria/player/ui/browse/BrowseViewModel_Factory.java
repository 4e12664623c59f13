/*
 * Builds a BrowseViewModel from a saved-state handle and four repositories, each supplied by its
 * own Provider. A caller first gets a factory from create, which stores the five providers. Each
 * later get() pulls one value from every provider and hands them, in a fixed order, to
 * newInstance, which runs the constructor. newInstance can also be called directly when the
 * dependencies are already at hand, skipping the providers entirely.
 */
package com.alvaria.player.ui.browse;

import androidx.lifecycle.SavedStateHandle;

import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.EpgRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BrowseViewModel_Factory implements Factory<BrowseViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SourceRepository> sourcesProvider;

  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<EpgRepository> epgProvider;

  /**
   * The constructor is private, so create is the only way to get a factory, and the final fields
   * mean the providers a factory holds never change afterwards.
   */
  private BrowseViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<EpgRepository> epgProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.sourcesProvider = sourcesProvider;
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
    this.epgProvider = epgProvider;
  }

  @Override
  public BrowseViewModel get() {
    // Each call asks all five providers again, so whether two ViewModels share a repository
    // depends on what those providers return, not on this factory; the argument order must match
    // newInstance's parameters.
    return newInstance(savedStateHandleProvider.get(), sourcesProvider.get(), channelsProvider.get(), libraryProvider.get(), epgProvider.get());
  }

  public static BrowseViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider, Provider<EpgRepository> epgProvider) {
    return new BrowseViewModel_Factory(savedStateHandleProvider, sourcesProvider, channelsProvider, libraryProvider, epgProvider);
  }

  public static BrowseViewModel newInstance(SavedStateHandle savedStateHandle,
      SourceRepository sources, ChannelRepository channels, LibraryRepository library,
      EpgRepository epg) {
    return new BrowseViewModel(savedStateHandle, sources, channels, library, epg);
  }
}
