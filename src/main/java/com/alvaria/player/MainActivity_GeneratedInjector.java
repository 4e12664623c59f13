/*
 * Declares the one method a component uses to inject a MainActivity, and ActivityC implements it.
 */
package com.alvaria.player;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
