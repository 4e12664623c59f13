/*
 * Base class of PlaybackService that fills its @Inject fields from the service's Hilt component.
 * onCreate injects before calling Service.onCreate, so a subclass that calls super first sees its
 * fields already set. The component manager is created lazily once and then reused. A flag limits
 * injection to a single run per instance.
 */
package com.alvaria.player.player;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of PlaybackService, written by hand in place of the Hilt Gradle plugin's generated one: injects
 * the service before its onCreate.
 */
public abstract class Hilt_PlaybackService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking on the volatile field builds exactly one manager even when several
    // threads ask at the same time.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    // Repeated calls to inject, such as a subclass calling it again, are ignored after the first.
    if (!injected) {
      injected = true;
      ((PlaybackService_GeneratedInjector) this.generatedComponent()).injectPlaybackService(UnsafeCasts.<PlaybackService>unsafeCast(this));
    }
  }
}
