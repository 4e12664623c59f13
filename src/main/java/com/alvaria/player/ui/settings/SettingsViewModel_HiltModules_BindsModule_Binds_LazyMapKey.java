/*
 * Gives SettingsViewModel's full class name as a string map key, with a typed field referencing
 * the class.
 */
package com.alvaria.player.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
