/*
 * Fills seven fields of a MainActivity with instances taken from Dagger providers. create stores
 * the providers, and injectMembers calls each provider's get once and passes the result to a
 * static setter that assigns the field directly. Unlike the IptvApp injector, nothing here is
 * wrapped in Lazy, so every dependency is resolved at injection time.
 */
package com.alvaria.player;

import com.alvaria.player.core.device.DeviceIdentityProvider;
import com.alvaria.player.data.artwork.ArtworkRepository;
import com.alvaria.player.data.prefs.SettingsRepository;
import com.alvaria.player.data.provisioning.ProvisioningRepository;
import com.alvaria.player.data.repository.SourceRepository;
import com.alvaria.player.data.update.UpdateChecker;
import com.alvaria.player.player.PlayerManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // One provider for each injected field; they are read only when injectMembers runs, not when the
  // injector is built.
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SourceRepository> sourceRepositoryProvider;

  private final Provider<PlayerManager> playerManagerProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<ProvisioningRepository> provisioningProvider;

  private final Provider<DeviceIdentityProvider> deviceIdentityProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  // Private, so instances come only through create; the parameter order matches the field order
  // and the order in which injectMembers assigns the fields.
  private MainActivity_MembersInjector(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SourceRepository> sourceRepositoryProvider,
      Provider<PlayerManager> playerManagerProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<ProvisioningRepository> provisioningProvider,
      Provider<DeviceIdentityProvider> deviceIdentityProvider,
      Provider<UpdateChecker> updateCheckerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.sourceRepositoryProvider = sourceRepositoryProvider;
    this.playerManagerProvider = playerManagerProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.provisioningProvider = provisioningProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.updateCheckerProvider = updateCheckerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are assigned in this fixed order with one get per provider; if a get throws, the
    // fields after it keep whatever value they had before the call.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectSourceRepository(instance, sourceRepositoryProvider.get());
    injectPlayerManager(instance, playerManagerProvider.get());
    injectArtworkRepository(instance, artworkRepositoryProvider.get());
    injectProvisioning(instance, provisioningProvider.get());
    injectDeviceIdentity(instance, deviceIdentityProvider.get());
    injectUpdateChecker(instance, updateCheckerProvider.get());
  }

  // Static factory that passes its arguments straight to the constructor in the same positions.
  public static MembersInjector<MainActivity> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SourceRepository> sourceRepositoryProvider,
      Provider<PlayerManager> playerManagerProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<ProvisioningRepository> provisioningProvider,
      Provider<DeviceIdentityProvider> deviceIdentityProvider,
      Provider<UpdateChecker> updateCheckerProvider) {
    return new MainActivity_MembersInjector(settingsRepositoryProvider, sourceRepositoryProvider, playerManagerProvider, artworkRepositoryProvider, provisioningProvider, deviceIdentityProvider, updateCheckerProvider);
  }

  // The static setters write the field with no checks, so a null argument leaves the field null;
  // each can be called alone to set one field without running the others.
  public static void injectSettingsRepository(MainActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectSourceRepository(MainActivity instance,
      SourceRepository sourceRepository) {
    instance.sourceRepository = sourceRepository;
  }

  public static void injectPlayerManager(MainActivity instance, PlayerManager playerManager) {
    instance.playerManager = playerManager;
  }

  public static void injectArtworkRepository(MainActivity instance,
      ArtworkRepository artworkRepository) {
    instance.artworkRepository = artworkRepository;
  }

  public static void injectProvisioning(MainActivity instance,
      ProvisioningRepository provisioning) {
    instance.provisioning = provisioning;
  }

  public static void injectDeviceIdentity(MainActivity instance,
      DeviceIdentityProvider deviceIdentity) {
    instance.deviceIdentity = deviceIdentity;
  }

  // Last setter in the injectMembers sequence, so the update checker field is the final one
  // filled.
  public static void injectUpdateChecker(MainActivity instance, UpdateChecker updateChecker) {
    instance.updateChecker = updateChecker;
  }
}
