/*
 * Creates ContextUtil objects for Dagger, each wrapping the Context that the provider returns when
 * get() is called.
 */
package com.callavia.android.utilities;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ContextUtil_Factory implements Factory<ContextUtil> {
  private final Provider<Context> contextProvider;

  public ContextUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContextUtil get() {
    // Nothing is cached here: each get() asks the provider again and builds a new ContextUtil.
    return newInstance(contextProvider.get());
  }

  public static ContextUtil_Factory create(Provider<Context> contextProvider) {
    return new ContextUtil_Factory(contextProvider);
  }

  public static ContextUtil newInstance(Context context) {
    return new ContextUtil(context);
  }
}
