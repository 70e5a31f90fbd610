/*
 * Dagger modules that register OnboardingViewModel. BindsModule puts it into a multibound map of
 * ViewModel keyed by its fully qualified class name. KeyModule adds the same name to a multibound
 * set of strings.
 */
package com.callavia.android.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OnboardingViewModel_HiltModules {
  private OnboardingViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must stay identical to the string returned by KeyModule.provide, so that lookups
     * by that name find this binding.
     */
    @Binds
    @IntoMap
    @StringKey("com.callavia.android.onboarding.OnboardingViewModel")
    public abstract ViewModel binds(OnboardingViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes the class-name key to the set. It has to change together with the StringKey
     * above.
     */
    @Provides
    @IntoSet
    public static String provide() {

      return "com.callavia.android.onboarding.OnboardingViewModel";
    }
  }
}
