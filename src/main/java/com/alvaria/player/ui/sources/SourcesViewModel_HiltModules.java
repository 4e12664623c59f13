/*
 * Registers SourcesViewModel with Hilt's ViewModel maps under a lazy class key. One module binds
 * the instance into the ViewModel map, and the other adds the same key to the key set.
 */
package com.alvaria.player.ui.sources;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SourcesViewModel_HiltModules {
  private SourcesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SourcesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SourcesViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks that the key is present, since the map key carries the meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SourcesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
