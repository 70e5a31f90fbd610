/*
 * Registers NotificationViewModel with Dagger multibindings: BindsModule adds it to a ViewModel
 * map keyed by its fully qualified class name, and KeyModule contributes that same name to a set
 * of strings.
 */
package com.callavia.android.mainactivity;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NotificationViewModel_HiltModules {
  private NotificationViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.callavia.android.mainactivity.NotificationViewModel")
    public abstract ViewModel binds(NotificationViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the StringKey above so the set entry and the map key line up.
      return "com.callavia.android.mainactivity.NotificationViewModel";
    }
  }
}
