/*
 * Builds PlayerViewModel instances from three providers: the player manager, the EPG repository
 * and the library repository. create stores the providers, and each get() call draws one value
 * from each in that order and passes them to newInstance, which calls the constructor directly.
 * newInstance can also be called on its own with existing objects, skipping the providers.
 */
package com.alvaria.player.ui.player;

import com.alvaria.player.data.repository.EpgRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.player.PlayerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  // Providers are kept rather than their values, so each get() fetches the manager and
  // repositories again.
  private final Provider<PlayerManager> managerProvider;

  private final Provider<EpgRepository> epgProvider;

  private final Provider<LibraryRepository> libraryProvider;

  // Private, so a factory can only be obtained through the static create method.
  private PlayerViewModel_Factory(Provider<PlayerManager> managerProvider,
      Provider<EpgRepository> epgProvider, Provider<LibraryRepository> libraryProvider) {
    this.managerProvider = managerProvider;
    this.epgProvider = epgProvider;
    this.libraryProvider = libraryProvider;
  }

  @Override
  public PlayerViewModel get() {
    return newInstance(managerProvider.get(), epgProvider.get(), libraryProvider.get());
  }

  public static PlayerViewModel_Factory create(Provider<PlayerManager> managerProvider,
      Provider<EpgRepository> epgProvider, Provider<LibraryRepository> libraryProvider) {
    return new PlayerViewModel_Factory(managerProvider, epgProvider, libraryProvider);
  }

  // Argument order matches the constructor: manager, then EPG, then library; no checks are made on
  // them.
  public static PlayerViewModel newInstance(PlayerManager manager, EpgRepository epg,
      LibraryRepository library) {
    return new PlayerViewModel(manager, epg, library);
  }
}
