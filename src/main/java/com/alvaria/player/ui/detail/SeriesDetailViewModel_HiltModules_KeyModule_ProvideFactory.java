/*
 * Supplies SeriesDetailViewModel's key-set entry as a Factory of Boolean, forwarding to
 * KeyModule.provide.
 */
package com.alvaria.player.ui.detail;

import dagger.internal.Factory;

public final class SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide for the Factory interface.
    return provide();
  }

  public static SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Hands out one shared instance; the factory has no state, so callers cannot tell instances
    // apart.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeriesDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created the first time InstanceHolder is accessed, and the JVM runs that initialization only
     * once.
     */
    static final SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
