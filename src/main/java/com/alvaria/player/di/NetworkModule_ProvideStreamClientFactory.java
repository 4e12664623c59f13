/*
 * Builds an OkHttpClient by taking another OkHttpClient from apiProvider and passing it to
 * NetworkModule.provideStreamClient. Both clients have the same type, so the provider wired in
 * decides which client this one receives.
 */
package com.alvaria.player.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideStreamClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> apiProvider;

  private NetworkModule_ProvideStreamClientFactory(Provider<OkHttpClient> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public OkHttpClient get() {
    // apiProvider is resolved before the module is called, so any failure to build that client
    // surfaces here. The module's result is null-checked before it is returned.
    return provideStreamClient(apiProvider.get());
  }

  public static NetworkModule_ProvideStreamClientFactory create(Provider<OkHttpClient> apiProvider) {
    return new NetworkModule_ProvideStreamClientFactory(apiProvider);
  }

  public static OkHttpClient provideStreamClient(OkHttpClient api) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideStreamClient(api));
  }
}
