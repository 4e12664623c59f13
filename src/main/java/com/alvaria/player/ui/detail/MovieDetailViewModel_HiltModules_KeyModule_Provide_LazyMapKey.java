package com.alvaria.player.ui.detail;

/**
 * Holds the key class name as a string, so the key can be read without loading the class.
 */
public final class MovieDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Not assigned here. Its declared type keeps MovieDetailViewModel referenced next to the string
   * name.
   */
  static MovieDetailViewModel keepFieldType;

  /**
   * Key class name used in {@link dagger.multibindings.LazyClassKey}.
   */
  public static String lazyClassKeyName = "com.alvaria.player.ui.detail.MovieDetailViewModel";
}
