/*
 * Holds SearchViewModel's fully qualified class name as the lazy key for the BindsModule map
 * entry.
 */
package com.alvaria.player.ui.library;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.library.SearchViewModel";

  static SearchViewModel keepFieldType;
}
