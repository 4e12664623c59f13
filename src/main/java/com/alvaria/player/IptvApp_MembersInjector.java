/*
 * Sets the httpClient field of IptvApp to a Lazy wrapper instead of a built OkHttpClient, so the
 * client is obtained from its provider only when the app first calls get.
 */
package com.alvaria.player;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IptvApp_MembersInjector implements MembersInjector<IptvApp> {
  private final Provider<OkHttpClient> httpClientProvider;

  private IptvApp_MembersInjector(Provider<OkHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public void injectMembers(IptvApp instance) {
    // DoubleCheck.lazy calls the provider at most once and returns that same client on every later
    // get.
    injectHttpClient(instance, DoubleCheck.lazy(httpClientProvider));
  }

  public static MembersInjector<IptvApp> create(Provider<OkHttpClient> httpClientProvider) {
    return new IptvApp_MembersInjector(httpClientProvider);
  }

  // Assigns the field directly with no check.
  public static void injectHttpClient(IptvApp instance, Lazy<OkHttpClient> httpClient) {
    instance.httpClient = httpClient;
  }
}
