/*
 * Supplies the OkHttpClient built by NetworkModule.provideApiClient. The settings repository is
 * passed as a Lazy rather than as a ready instance.
 */
package com.alvaria.player.di;

import com.alvaria.player.data.prefs.SettingsRepository;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideApiClientFactory implements Factory<OkHttpClient> {
  private final Provider<SettingsRepository> settingsProvider;

  private NetworkModule_ProvideApiClientFactory(Provider<SettingsRepository> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public OkHttpClient get() {
    // DoubleCheck.lazy defers settingsProvider.get until the Lazy is first read and then keeps
    // that value. Building the client therefore does not itself resolve SettingsRepository. Each
    // get call wraps the provider in a new Lazy.
    return provideApiClient(DoubleCheck.lazy(settingsProvider));
  }

  public static NetworkModule_ProvideApiClientFactory create(
      Provider<SettingsRepository> settingsProvider) {
    return new NetworkModule_ProvideApiClientFactory(settingsProvider);
  }

  public static OkHttpClient provideApiClient(Lazy<SettingsRepository> settings) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiClient(settings));
  }
}
