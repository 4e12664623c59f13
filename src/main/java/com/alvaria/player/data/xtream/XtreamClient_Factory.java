/*
 * Supplies XtreamClient objects to Dagger. get asks its single XtreamApi provider for an instance
 * and passes it to newInstance, which can also be called directly with an api the caller already
 * holds.
 */
package com.alvaria.player.data.xtream;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class XtreamClient_Factory implements Factory<XtreamClient> {
  private final Provider<XtreamApi> apiProvider;

  private XtreamClient_Factory(Provider<XtreamApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public XtreamClient get() {
    return newInstance(apiProvider.get());
  }

  public static XtreamClient_Factory create(Provider<XtreamApi> apiProvider) {
    return new XtreamClient_Factory(apiProvider);
  }

  public static XtreamClient newInstance(XtreamApi api) {
    return new XtreamClient(api);
  }
}
