/*
 * Injects ArticleDetailActivity's members through the activity component its base class holds. The
 * constructor registers a context-available listener that calls inject(). This override does not
 * call the parent's inject, so injectArticleDetailActivity is used instead of injectBaseActivity;
 * Dagger member injection also fills fields declared in superclasses.
 */
package com.callavia.android.articledetail;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.callavia.android.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that injects ArticleDetailActivity's dependencies once a context becomes available.
 */
public abstract class Hilt_ArticleDetailActivity extends BaseActivity {
  /**
   * Guards against inject() running more than once for this activity.
   */
  private boolean injected = false;

  Hilt_ArticleDetailActivity() {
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
      ((ArticleDetailActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectArticleDetailActivity((ArticleDetailActivity) UnsafeCasts.<Object>unsafeCast(this));
    }
  }
}
