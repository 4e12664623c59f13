/*
 * Registers MovieDetailViewModel with Hilt through two Dagger modules keyed by the same lazy class
 * key.
 */
package com.alvaria.player.ui.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MovieDetailViewModel_HiltModules {
  /**
   * The private constructor means this outer class only groups the two nested modules.
   */
  private MovieDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds MovieDetailViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MovieDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MovieDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MovieDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The map entry exists only to mark the key, so the value is always true.
      return true;
    }
  }
}
