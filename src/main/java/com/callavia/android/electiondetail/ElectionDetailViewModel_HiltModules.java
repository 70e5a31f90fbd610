/*
 * Registers ElectionDetailViewModel with Hilt through two Dagger modules. BindsModule puts the
 * instance into a ViewModel map under its fully qualified class name, and KeyModule adds that same
 * name to a string set. Private constructors keep either module from being instantiated.
 */
package com.callavia.android.electiondetail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ElectionDetailViewModel_HiltModules {
  private ElectionDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.callavia.android.electiondetail.ElectionDetailViewModel")
    public abstract ViewModel binds(ElectionDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the StringKey in BindsModule exactly.
      return "com.callavia.android.electiondetail.ElectionDetailViewModel";
    }
  }
}
