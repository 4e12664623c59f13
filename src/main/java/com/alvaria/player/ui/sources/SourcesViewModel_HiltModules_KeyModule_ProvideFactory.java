/*
 * Serves SourcesViewModel's key-set marker as a Dagger factory. Both get and provide delegate to
 * KeyModule.provide, which returns true.
 */
package com.alvaria.player.ui.sources;

import dagger.internal.Factory;

public final class SourcesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SourcesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SourcesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single shared instance until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final SourcesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SourcesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
