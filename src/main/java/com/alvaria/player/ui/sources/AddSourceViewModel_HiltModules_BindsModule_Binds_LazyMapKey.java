/*
 * Gives AddSourceViewModel's full class name as a string map key, with a typed field referencing
 * the class.
 */
package com.alvaria.player.ui.sources;

public final class AddSourceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.sources.AddSourceViewModel";

  static AddSourceViewModel keepFieldType;
}
