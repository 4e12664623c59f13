/*
 * Supplies the String returned by NetworkModule.tmdbImages. Both get and the static tmdbImages
 * throw if the module returns null.
 */
package com.alvaria.player.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_TmdbImagesFactory implements Factory<String> {
  @Override
  public String get() {
    return tmdbImages();
  }

  public static NetworkModule_TmdbImagesFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String tmdbImages() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.tmdbImages());
  }

  /**
   * The nested holder class loads on the first call to create, so the one factory instance is
   * built lazily and then reused.
   */
  private static final class InstanceHolder {
    static final NetworkModule_TmdbImagesFactory INSTANCE = new NetworkModule_TmdbImagesFactory();
  }
}
