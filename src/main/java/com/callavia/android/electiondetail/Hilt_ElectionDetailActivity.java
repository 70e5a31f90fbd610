package com.callavia.android.electiondetail;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.callavia.android.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that injects ElectionDetailActivity's dependencies once a context becomes available.
 */
public abstract class Hilt_ElectionDetailActivity extends BaseActivity {
  private boolean injected = false;

  Hilt_ElectionDetailActivity() {
    super();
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
      injected = true;
      ((ElectionDetailActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectElectionDetailActivity((ElectionDetailActivity) UnsafeCasts.<Object>unsafeCast(this));
    }
  }
}
