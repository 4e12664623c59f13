/*
 * Gives AddSourceViewModel's full class name as the string key for its key-set entry, with a typed
 * field.
 */
package com.alvaria.player.ui.sources;

public final class AddSourceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.sources.AddSourceViewModel";

  static AddSourceViewModel keepFieldType;
}
