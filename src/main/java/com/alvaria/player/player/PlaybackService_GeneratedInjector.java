/*
 * Declares the one hook a component uses to inject fields into an existing PlaybackService.
 */
package com.alvaria.player.player;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
