/*
 * Creates AddSourceViewModel objects for Dagger from a SavedStateHandle provider and a
 * SourceRepository provider. create captures both providers. get asks each provider for a value
 * and hands them to newInstance, which calls the constructor, so every get produces a new view
 * model.
 */
package com.alvaria.player.ui.sources;

import androidx.lifecycle.SavedStateHandle;

import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddSourceViewModel_Factory implements Factory<AddSourceViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SourceRepository> repositoryProvider;

  /**
   * This constructor is private; use create.
   */
  private AddSourceViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AddSourceViewModel get() {
    // The order must match the constructor: the saved state comes first, then the repository.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static AddSourceViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SourceRepository> repositoryProvider) {
    return new AddSourceViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static AddSourceViewModel newInstance(SavedStateHandle savedStateHandle,
      SourceRepository repository) {
    return new AddSourceViewModel(savedStateHandle, repository);
  }
}
