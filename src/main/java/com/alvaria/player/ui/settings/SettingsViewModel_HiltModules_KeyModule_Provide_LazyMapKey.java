/*
 * Gives SettingsViewModel's full class name as the string key for its key-set entry, with a typed
 * field.
 */
package com.alvaria.player.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
