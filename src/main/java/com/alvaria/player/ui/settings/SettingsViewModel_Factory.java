/*
 * Creates SettingsViewModel objects for Dagger from five providers, one for each constructor
 * argument. create stores the providers once. Each later get call takes a fresh value from every
 * provider and passes them, in constructor order, to newInstance, which calls the constructor
 * directly. Code that already holds the five dependencies can also call newInstance itself.
 */
package com.alvaria.player.ui.settings;

import com.alvaria.player.core.device.DeviceIdentityProvider;
import com.alvaria.player.data.prefs.SettingsRepository;
import com.alvaria.player.data.provisioning.ProvisioningRepository;
import com.alvaria.player.data.repository.SourceRepository;
import com.alvaria.player.data.update.UpdateChecker;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The providers are kept instead of their values, so each get resolves its dependencies at call
   * time, in whatever scope their bindings declare.
   */
  private final Provider<SettingsRepository> repoProvider;

  private final Provider<SourceRepository> sourceRepositoryProvider;

  private final Provider<DeviceIdentityProvider> deviceIdentityProvider;

  private final Provider<ProvisioningRepository> provisioningProvider;

  private final Provider<UpdateChecker> updatesProvider;

  /**
   * This constructor is private, so instances come only from create.
   */
  private SettingsViewModel_Factory(Provider<SettingsRepository> repoProvider,
      Provider<SourceRepository> sourceRepositoryProvider,
      Provider<DeviceIdentityProvider> deviceIdentityProvider,
      Provider<ProvisioningRepository> provisioningProvider,
      Provider<UpdateChecker> updatesProvider) {
    this.repoProvider = repoProvider;
    this.sourceRepositoryProvider = sourceRepositoryProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.provisioningProvider = provisioningProvider;
    this.updatesProvider = updatesProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The argument order must match the SettingsViewModel constructor: settings, sources, device
    // identity, provisioning, then updates.
    return newInstance(repoProvider.get(), sourceRepositoryProvider.get(), deviceIdentityProvider.get(), provisioningProvider.get(), updatesProvider.get());
  }

  /**
   * Each call returns a new factory, and nothing here is cached.
   */
  public static SettingsViewModel_Factory create(Provider<SettingsRepository> repoProvider,
      Provider<SourceRepository> sourceRepositoryProvider,
      Provider<DeviceIdentityProvider> deviceIdentityProvider,
      Provider<ProvisioningRepository> provisioningProvider,
      Provider<UpdateChecker> updatesProvider) {
    return new SettingsViewModel_Factory(repoProvider, sourceRepositoryProvider, deviceIdentityProvider, provisioningProvider, updatesProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository repo,
      SourceRepository sourceRepository, DeviceIdentityProvider deviceIdentity,
      ProvisioningRepository provisioning, UpdateChecker updates) {
    return new SettingsViewModel(repo, sourceRepository, deviceIdentity, provisioning, updates);
  }
}
