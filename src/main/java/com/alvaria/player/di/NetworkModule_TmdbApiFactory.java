/*
 * Supplies the String from NetworkModule.tmdbApi. It takes no dependencies, so create returns one
 * shared factory instance instead of building a new one.
 */
package com.alvaria.player.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_TmdbApiFactory implements Factory<String> {
  @Override
  public String get() {
    return tmdbApi();
  }

  public static NetworkModule_TmdbApiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String tmdbApi() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.tmdbApi());
  }

  /**
   * The holder is initialized by the JVM only when create first reads it, so the single instance
   * is built once, on demand.
   */
  private static final class InstanceHolder {
    static final NetworkModule_TmdbApiFactory INSTANCE = new NetworkModule_TmdbApiFactory();
  }
}
