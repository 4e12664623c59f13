/*
 * Builds SearchViewModel instances from a channel repository provider and a library repository
 * provider. create stores both providers, and each get() call draws one value from each, channels
 * first and then library, before newInstance passes them to the constructor. newInstance can also
 * be called directly with existing repositories, bypassing the providers.
 */
package com.alvaria.player.ui.library;

import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.LibraryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  // Private, so the static create method is the only way to build a factory.
  private SearchViewModel_Factory(Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider) {
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Both providers are asked again on every call rather than their results being cached here.
    return newInstance(channelsProvider.get(), libraryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider) {
    return new SearchViewModel_Factory(channelsProvider, libraryProvider);
  }

  public static SearchViewModel newInstance(ChannelRepository channels, LibraryRepository library) {
    return new SearchViewModel(channels, library);
  }
}
