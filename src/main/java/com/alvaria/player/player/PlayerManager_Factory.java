/*
 * Supplies PlayerManager to Dagger from six dependencies: an Android Context, an OkHttpClient, the
 * settings repository, and the source, channel and library repositories. create only stores the
 * providers and resolves nothing. get resolves all six and forwards them in constructor order
 * through newInstance.
 */
package com.alvaria.player.player;

import android.content.Context;

import com.alvaria.player.data.prefs.SettingsRepository;
import com.alvaria.player.data.repository.ChannelRepository;
import com.alvaria.player.data.repository.LibraryRepository;
import com.alvaria.player.data.repository.SourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class PlayerManager_Factory implements Factory<PlayerManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<SourceRepository> sourcesProvider;

  private final Provider<ChannelRepository> channelsProvider;

  private final Provider<LibraryRepository> libraryProvider;

  /**
   * Keeps the providers without calling them, so none of the six objects is built until get runs.
   */
  private PlayerManager_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpProvider, Provider<SettingsRepository> settingsProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider) {
    this.contextProvider = contextProvider;
    this.okHttpProvider = okHttpProvider;
    this.settingsProvider = settingsProvider;
    this.sourcesProvider = sourcesProvider;
    this.channelsProvider = channelsProvider;
    this.libraryProvider = libraryProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are resolved in the order
   * Context, OkHttpClient, settings, sources, channels, library. If any of them throws, later
   * providers are not called and no PlayerManager is built.
   */
  @Override
  public PlayerManager get() {
    return newInstance(contextProvider.get(), okHttpProvider.get(), settingsProvider.get(), sourcesProvider.get(), channelsProvider.get(), libraryProvider.get());
  }

  public static PlayerManager_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpProvider, Provider<SettingsRepository> settingsProvider,
      Provider<SourceRepository> sourcesProvider, Provider<ChannelRepository> channelsProvider,
      Provider<LibraryRepository> libraryProvider) {
    return new PlayerManager_Factory(contextProvider, okHttpProvider, settingsProvider, sourcesProvider, channelsProvider, libraryProvider);
  }

  /**
   * Static entry that builds a PlayerManager from six values the caller has already resolved,
   * bypassing the providers entirely.
   */
  public static PlayerManager newInstance(Context context, OkHttpClient okHttp,
      SettingsRepository settings, SourceRepository sources, ChannelRepository channels,
      LibraryRepository library) {
    return new PlayerManager(context, okHttp, settings, sources, channels, library);
  }
}
