/*
 * Registers AddSourceViewModel with Hilt's ViewModel maps under a lazy class key. One module binds
 * the instance into the ViewModel map, and the other adds the same key to the key set.
 */
package com.alvaria.player.ui.sources;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddSourceViewModel_HiltModules {
  private AddSourceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddSourceViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddSourceViewModel viewModel);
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
    @LazyClassKey(AddSourceViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
