/*
 * Registers AppSetupViewModel with Hilt's ViewModel support in two parts: BindsModule puts the
 * view model into a map keyed by its class name, and KeyModule adds that same name to a set of
 * keys.
 */
package com.callavia.android.config;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt registration for AppSetupViewModel; both keys below must stay equal to its fully qualified
 * name.
 */
public final class AppSetupViewModel_HiltModules {
  private AppSetupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method has no body; Dagger hands over the injected AppSetupViewModel as a
     * ViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.callavia.android.config.AppSetupViewModel")
    public abstract ViewModel binds(AppSetupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.callavia.android.config.AppSetupViewModel";
    }
  }
}
