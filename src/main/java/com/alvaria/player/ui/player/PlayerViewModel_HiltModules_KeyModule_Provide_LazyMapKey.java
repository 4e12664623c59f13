/*
 * Holds PlayerViewModel's fully qualified class name as the lazy key for the KeyModule set entry.
 */
package com.alvaria.player.ui.player;

public final class PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.alvaria.player.ui.player.PlayerViewModel";

  static PlayerViewModel keepFieldType;
}
