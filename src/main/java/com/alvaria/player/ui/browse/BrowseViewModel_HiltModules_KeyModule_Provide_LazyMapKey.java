package com.alvaria.player.ui.browse;

/**
 * Holds the key class name as a string, so the key can be read without loading the class.
 */
public final class BrowseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Not assigned here. Its declared type keeps BrowseViewModel referenced next to the string name.
   */
  static BrowseViewModel keepFieldType;

  /**
   * Key class name used in {@link dagger.multibindings.LazyClassKey}.
   */
  public static String lazyClassKeyName = "com.alvaria.player.ui.browse.BrowseViewModel";
}
