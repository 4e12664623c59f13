/*
 * Builds UpdateChecker objects for Dagger. On each get call it takes an OkHttpClient and a
 * CoroutineScope from its two providers and passes them to the constructor. create only stores the
 * providers, and newInstance builds a checker directly from values the caller already holds.
 */
package com.alvaria.player.data.update;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class UpdateChecker_Factory implements Factory<UpdateChecker> {
  private final Provider<OkHttpClient> httpProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private UpdateChecker_Factory(Provider<OkHttpClient> httpProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.httpProvider = httpProvider;
    this.scopeProvider = scopeProvider;
  }

  /**
   * Both providers are called again on every get, so whether checkers share one client and scope
   * depends on how those providers are scoped.
   */
  @Override
  public UpdateChecker get() {
    return newInstance(httpProvider.get(), scopeProvider.get());
  }

  public static UpdateChecker_Factory create(Provider<OkHttpClient> httpProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new UpdateChecker_Factory(httpProvider, scopeProvider);
  }

  public static UpdateChecker newInstance(OkHttpClient http, CoroutineScope scope) {
    return new UpdateChecker(http, scope);
  }
}
