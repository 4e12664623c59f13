/*
 * Holds HomeViewModel's fully qualified class name as the lazy key for the BindsModule map entry.
 */
package com.alvaria.player.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
