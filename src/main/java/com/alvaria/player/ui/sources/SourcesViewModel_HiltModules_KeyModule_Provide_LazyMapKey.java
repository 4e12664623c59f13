/*
 * Gives SourcesViewModel's full class name as the string key for its key-set entry, with a typed
 * field.
 */
package com.alvaria.player.ui.sources;

public final class SourcesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.sources.SourcesViewModel";

  static SourcesViewModel keepFieldType;
}
