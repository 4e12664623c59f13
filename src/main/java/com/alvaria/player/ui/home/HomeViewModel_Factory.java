/*
 * Builds HomeViewModel instances from five dependency providers held by the factory. create stores
 * the providers, and each get() then draws one value from every provider and hands them to
 * newInstance, which calls the constructor directly. newInstance can also be called on its own
 * with repositories already in hand, skipping the providers entirely.
 */
package com.alvaria.player.ui.home;

import com.alvaria.player.data.prefs.SettingsRepository;
import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.EpgRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  // Providers are kept rather than their values, so every get() asks each provider again instead
  // of reusing something captured when the factory was built.
  private final Provider<SourceRepository> sourcesRepoProvider;

  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<EpgRepository> epgProvider;

  private final Provider<SettingsRepository> settingsProvider;

  // Private, so the static create method is the only way to obtain a factory.
  private HomeViewModel_Factory(Provider<SourceRepository> sourcesRepoProvider,
      Provider<ChannelRepository> channelsProvider, Provider<LibraryRepository> libraryProvider,
      Provider<EpgRepository> epgProvider, Provider<SettingsRepository> settingsProvider) {
    this.sourcesRepoProvider = sourcesRepoProvider;
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
    this.epgProvider = epgProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are queried left to right in the constructor's parameter order: sources, channels,
    // library, EPG, settings.
    return newInstance(sourcesRepoProvider.get(), channelsProvider.get(), libraryProvider.get(), epgProvider.get(), settingsProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<SourceRepository> sourcesRepoProvider,
      Provider<ChannelRepository> channelsProvider, Provider<LibraryRepository> libraryProvider,
      Provider<EpgRepository> epgProvider, Provider<SettingsRepository> settingsProvider) {
    return new HomeViewModel_Factory(sourcesRepoProvider, channelsProvider, libraryProvider, epgProvider, settingsProvider);
  }

  // No checks happen here; whatever five repositories are passed go straight into the new view
  // model.
  public static HomeViewModel newInstance(SourceRepository sourcesRepo,
      ChannelRepository channels, LibraryRepository library, EpgRepository epg,
      SettingsRepository settings) {
    return new HomeViewModel(sourcesRepo, channels, library, epg, settings);
  }
}
