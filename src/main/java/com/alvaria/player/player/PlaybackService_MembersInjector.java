/*
 * Fills the playerManager field of a PlaybackService that already exists. Each injectMembers call
 * takes a fresh value from the provider.
 */
package com.alvaria.player.player;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<PlayerManager> playerManagerProvider;

  private PlaybackService_MembersInjector(Provider<PlayerManager> playerManagerProvider) {
    this.playerManagerProvider = playerManagerProvider;
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    injectPlayerManager(instance, playerManagerProvider.get());
  }

  public static MembersInjector<PlaybackService> create(
      Provider<PlayerManager> playerManagerProvider) {
    return new PlaybackService_MembersInjector(playerManagerProvider);
  }

  /**
   * Assigns the field directly, so playerManager must stay visible from this package. It can also
   * be called alone with a PlayerManager the caller already holds, without any provider.
   */
  public static void injectPlayerManager(PlaybackService instance, PlayerManager playerManager) {
    instance.playerManager = playerManager;
  }
}
