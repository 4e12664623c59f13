/*
 * Builds LibraryViewModel instances from a single LibraryRepository provider. create stores the
 * provider, get() draws a fresh value from it on each call, and newInstance passes that repository
 * straight to the constructor.
 */
package com.alvaria.player.ui.library;

import com.alvaria.player.data.repository.LibraryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<LibraryRepository> libraryProvider;

  // Private, so a factory can only be obtained through the static create method.
  private LibraryViewModel_Factory(Provider<LibraryRepository> libraryProvider) {
    this.libraryProvider = libraryProvider;
  }

  @Override
  public LibraryViewModel get() {
    return newInstance(libraryProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<LibraryRepository> libraryProvider) {
    return new LibraryViewModel_Factory(libraryProvider);
  }

  public static LibraryViewModel newInstance(LibraryRepository library) {
    return new LibraryViewModel(library);
  }
}
