/*
 * Holds LibraryViewModel's fully qualified class name, used as the lazy key for the KeyModule set
 * entry.
 */
package com.alvaria.player.ui.library;

public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
