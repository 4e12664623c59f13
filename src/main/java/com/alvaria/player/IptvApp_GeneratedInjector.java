/*
 * Declares the one method through which SingletonC injects an IptvApp instance.
 */
package com.alvaria.player;

public interface IptvApp_GeneratedInjector {
  void injectIptvApp(IptvApp iptvApp);
}
