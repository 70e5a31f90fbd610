package com.callavia.android.onboarding.fragment;

/** Generated entry point for Hilt components. */
@SuppressWarnings("CanonicalAnnotationSyntax")
public interface SubscribeFragment_GeneratedInjector {
  /**
   * Fills the injected fields of the given SubscribeFragment from the component.
   */
  void injectSubscribeFragment(SubscribeFragment subscribeFragment);
}
