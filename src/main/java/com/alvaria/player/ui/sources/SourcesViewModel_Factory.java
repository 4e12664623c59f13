/*
 * Creates SourcesViewModel objects for Dagger from a SourceRepository provider and an
 * EpgRepository provider. create stores both providers. Each get fetches one value from each
 * provider and passes them through newInstance to the constructor, so every get yields a new view
 * model.
 */
package com.alvaria.player.ui.sources;

import com.alvaria.player.data.repository.EpgRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SourcesViewModel_Factory implements Factory<SourcesViewModel> {
  private final Provider<SourceRepository> repositoryProvider;

  private final Provider<EpgRepository> epgProvider;

  private SourcesViewModel_Factory(Provider<SourceRepository> repositoryProvider,
      Provider<EpgRepository> epgProvider) {
    this.repositoryProvider = repositoryProvider;
    this.epgProvider = epgProvider;
  }

  @Override
  public SourcesViewModel get() {
    // SourceRepository comes before EpgRepository, which matches the constructor's parameter
    // order.
    return newInstance(repositoryProvider.get(), epgProvider.get());
  }

  public static SourcesViewModel_Factory create(Provider<SourceRepository> repositoryProvider,
      Provider<EpgRepository> epgProvider) {
    return new SourcesViewModel_Factory(repositoryProvider, epgProvider);
  }

  public static SourcesViewModel newInstance(SourceRepository repository, EpgRepository epg) {
    return new SourcesViewModel(repository, epg);
  }
}
