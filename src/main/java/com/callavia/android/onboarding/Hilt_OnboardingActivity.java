/*
 * Makes OnboardingActivity fill its injected fields. The constructor registers a listener, and the
 * first time a context becomes available the listener runs a one-time injection through the
 * activity's own component.
 */
package com.callavia.android.onboarding;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.callavia.android.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that injects OnboardingActivity's dependencies once a context becomes available.
 */
public abstract class Hilt_OnboardingActivity extends BaseActivity {
  private boolean injected = false;

  Hilt_OnboardingActivity() {
    super();
    // Only registers the listener here; injection waits for a context and does not run in the
    // constructor.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  protected void inject() {
    if (!injected) {
      // Set first so that later context callbacks skip the work. The casts go through Object
      // because this class does not declare the component holder interface itself.
      injected = true;
      ((OnboardingActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectOnboardingActivity((OnboardingActivity) UnsafeCasts.<Object>unsafeCast(this));
    }
  }
}
