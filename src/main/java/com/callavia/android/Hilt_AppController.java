/*
 * Holds the app's singleton component and injects the Application subclass once. componentManager
 * wraps a supplier that builds the component, generatedComponent asks the manager for it, and
 * onCreate calls hiltInternalInject before the superclass onCreate.
 */
package com.callavia.android;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the Application: it holds the singleton component, built on first use with this
 * application as the @ApplicationContext, and injects AppController before its onCreate runs.
 */
public abstract class Hilt_AppController extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before injecting, so a repeated call of hiltInternalInject does nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Run by the manager when the component is first requested; the context module gives this
      // application to bindings that ask for the application context.
      return DaggerAppController_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AppController.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injection comes first, so members are set when the superclass onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((AppController_GeneratedInjector) generatedComponent()).injectAppController(UnsafeCasts.<AppController>unsafeCast(this));
    }
  }
}
