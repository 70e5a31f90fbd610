package com.callavia.android.user;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface SubscribeActivity_GeneratedInjector {
  /**
   * Fills the injected fields of the given SubscribeActivity from the component.
   */
  void injectSubscribeActivity(SubscribeActivity subscribeActivity);
}
